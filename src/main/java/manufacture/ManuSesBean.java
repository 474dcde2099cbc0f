package manufacture;

import common.db.DBManipulation1;

import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.EJBException;

/**
 * 定制单(生产单)打印取数: tbt_manufactureh 主表, tbt_manufactured 从表
 */
public class ManuSesBean {

	/**
	 * 定制单主表一行: 单号, 客户订单号, 客户代码, 供应商, 部门名称, 跟单人, 订单日期, 交货期, 操作员, 单据日期, 状态, 单据类型,
	 * 金额, 包装, 备注(空值为 ""). usr_id 和 tenantID 不参与查询.
	 */
	public HashMap getPrintDatath(String manunum, String usr_id, String tenantID) throws EJBException {
		return print("select h.c_manunum, h.c_contractnum, h.c_gesnum, h.c_splnum, p.c_dptnam, h.c_followman, h.c_leavedate,"
				+ " h.c_shipdate, h.c_operator, h.c_billdate, h.c_status, h.c_billtype, h.c_amt, h.c_packing, h.c_remark"
				+ " from tbt_manufactureh h left join ta_dptcod p on p.c_dptnum = h.c_dptnum where h.c_manunum = ?", 15, manunum);
	}

	/**
	 * 定制单从表各行: 单号, 货号, 规格, 单位, 包装尺寸, 包装单位, 件数, 数量, 已入库数量(已确认入库单之和), 单价, 金额, 包装,
	 * 品质, 备注(空值为 "").
	 */
	public HashMap getPrintDatatd(String manunum, String usr_id, String tenantID) throws EJBException {
		return print("select d.c_manunum, d.c_goonum, d.c_standard, d.c_unit, d.c_packsize, d.c_packunit, d.c_pcs, d.c_qty,"
				+ " (select isnull(sum(i.c_qty), 0) from tbt_instockd i join tbt_instockh ih on ih.c_instocknum = i.c_instocknum"
				+ " where ih.c_status = '2' and i.c_manunum = d.c_manunum and i.c_goonum = d.c_goonum),"
				+ " d.c_price, d.c_amt, d.c_packing, d.c_quality, d.c_remark from tbt_manufactured d where d.c_manunum = ? order by d.c_goonum",
				14, manunum);
	}

	/** "Record": 各行, "columns": 列数, "allCount": 行数 */
	private HashMap print(String sql, int ncols, String manunum) throws EJBException {
		DBManipulation1 db = null;
		try {
			db = new DBManipulation1("usr");
			ArrayList rows = db.execSQL(sql, ncols, manunum);
			for (int i = 0; i < rows.size(); i++) {
				ArrayList row = (ArrayList) rows.get(i);
				for (int j = 0; j < ncols; j++)
					if (row.get(j) == null)
						row.set(j, "");
			}
			HashMap hm = new HashMap();
			hm.put("Record", rows);
			hm.put("columns", String.valueOf(ncols));
			hm.put("allCount", String.valueOf(rows.size()));
			return hm;
		} catch (Exception ex) {
			throw new EJBException(ex.getMessage());
		} finally {
			if (db != null)
				db.disConnect();
		}
	}
}
