package trade.baseinfo;

import common.db.DBManipulation1;
import common.log.Logger;

import javax.ejb.EJBException;

/**
 * 业务审批流程: 审批记录 (tbt_tradeflowappinfo) 和待审批环节 (tbt_tradeflowmove)
 */
public class TradeflowregBean {
	static Logger log = new Logger();

	/**
	 * 记录审批人在某环节的审批结果, 并结束该环节的待审批
	 * @param flowcode 流程代码, 如 quotegesask
	 * @param billno 单据号
	 * @param tacheseqno 环节号
	 * @param usr_id 审批人
	 * @param appresult P 通过, B 退回/取消
	 * @param appdec 审批意见
	 */
	public void doAddTradeflowappinfo(String flowcode, String billno, String tacheseqno, String usr_id, String appresult,
			String appdec) {
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			dbManipulation.execUpdate("insert into tbt_tradeflowappinfo (c_flowcode, c_billno, c_tacheseqno, c_appman, c_appresult, c_appdec, c_appdate)"
					+ " values (?, ?, ?, ?, ?, ?, getdate())", flowcode, billno, tacheseqno, usr_id, appresult, appdec);
			dbManipulation.execUpdate("update tbt_tradeflowmove set c_appstatus = ?, c_appman = ?, c_appdate = getdate()"
					+ " where c_flowcode = ? and c_billno = ? and c_tacheseqno = ? and c_appstatus is null",
					appresult, usr_id, flowcode, billno, tacheseqno);
		} catch (Exception ex) {
			log.writeLog(Logger.ERROR, "", usr_id, "TradeflowregBean", "doAddTradeflowappinfo", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}
}
