package speerprice;

import java.util.HashMap;

import javax.ejb.EJBLocalObject;

/**
 * 物料分析 EJB 的本地接口
 */
public interface QuoteMatanalyseSesEJBLocal extends EJBLocalObject {
	/** 一页分析单, allCount 与 Record */
	HashMap getList(String dispstatus, int pageCount, int pageIndex);

	/** 一张分析单: head 表头, Record 各行 */
	HashMap showEditPage(String stocklistno);

	/** 对方报价(行 seqno)是否满足我方底线(表头价格) */
	boolean quotePriceCheck(String stocklistno, String seqno);

	/** 保存我方意向价格 */
	boolean savePrice(String stocklistno, String seqno, QuoteMatanalysehBean mataHBean);

	/** 我方告诉底线: 保存, 对方报价(行 seqno)满足时定价 */
	boolean priceCheck(String stocklistno, String seqno, QuoteMatanalysehBean mataHBean);
}
