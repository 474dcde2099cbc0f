/*
 * Reads and replaces the child rows of one parent material in tba_matmar. Reading goes through
 * DBManipulation1 and wraps the rows in a MatmarBean under key "Record". Saving takes a pooled
 * connection directly so the delete and all inserts share one transaction. Read errors are logged
 * and rethrown as EJBException; save errors are logged, rolled back and reported as false.
 */
package foreigntrade;

import common.db.DBConnectionManager;
import common.db.DBManipulation1;
import common.log.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.ejb.EJBException;

/**
 * 物料清单设置 (无状态会话 Bean): 父物料与子物料及其数量比, 表 tba_matmar
 */
public class MatmarSesEJBBean {
	/**
	 * One logger shared by all instances.
	 */
	static Logger log = new Logger();

	/**
	 * 取父物料的全部子物料
	 * @param fagoonum 父物料编号
	 * @return "Record": MatmarBean, 每行一个 MatmarData
	 */
	public HashMap getOneMatmarset(String fagoonum) {
		HashMap hm = new HashMap();
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			// Six columns are read by position into the setters below; an unknown parent gives an
			// empty MatmarBean, not an error.
			ArrayList al = dbManipulation.execSQL("select c_songoonum,c_songoonam,c_ex3,c_sonunit,c_faqty,c_sonqty from tba_matmar"
					+ " where c_fagoonum = ? order by c_songoonum", 6, fagoonum);
			MatmarBean matmarBean = new MatmarBean();
			for (int i = 0; i < al.size(); i++) {
				ArrayList row = (ArrayList) al.get(i);
				MatmarData matmarData = new MatmarData();
				matmarData.setSongoonum((String) row.get(0));
				matmarData.setSongoonam((String) row.get(1));
				matmarData.setEx3((String) row.get(2));
				matmarData.setSonunit((String) row.get(3));
				matmarData.setFaqty((String) row.get(4));
				matmarData.setSonqty((String) row.get(5));
				matmarBean.addRow(matmarData);
			}
			hm.put("Record", matmarBean);
			return hm;
		} catch (Exception ex) {
			log.writeLog("ERROR", "", "", "MatmarSesEJBBean", "getOneMatmarset", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}

	/**
	 * 保存父物料的子物料: 在一个事务中删除原有行, 插入 matmarBean 的行(为 null 时清空)
	 * @return 成功返回 true, 失败回滚并返回 false
	 */
	public boolean saveMatmarset(String fagoonum, MatmarBean matmarBean) {
		DBConnectionManager manager = DBConnectionManager.getInstance();
		Connection conn = null;
		try {
			// The connection is used directly because DBManipulation1 runs each statement on its
			// own with no commit control.
			conn = manager.getConnection("usr");
			// From here on, the delete and inserts become visible only at commit, so a failing
			// insert leaves the old rows in place.
			conn.setAutoCommit(false);
			try (PreparedStatement del = conn.prepareStatement("delete from tba_matmar where c_fagoonum = ?");
					PreparedStatement ins = conn.prepareStatement("insert into tba_matmar (c_fagoonum,c_songoonum,c_songoonam,c_ex3,"
							+ "c_sonunit,c_faqty,c_sonqty) values (?,?,?,?,?,?,?)")) {
				del.setString(1, fagoonum);
				del.executeUpdate();
				// A null bean leaves the parent with no rows after commit.
				Vector v = matmarBean == null ? new Vector() : matmarBean.getVector();
				for (int i = 0; i < v.size(); i++) {
					MatmarData matmarData = (MatmarData) v.get(i);
					ins.setString(1, fagoonum);
					ins.setString(2, matmarData.getSongoonum());
					ins.setString(3, matmarData.getSongoonam());
					ins.setString(4, matmarData.getEx3());
					ins.setString(5, matmarData.getSonunit());
					// Quantities go through emptyToNull: "" and " " store NULL, and " 2 " stores
					// "2".
					ins.setString(6, emptyToNull(matmarData.getFaqty()));
					ins.setString(7, emptyToNull(matmarData.getSonqty()));
					ins.executeUpdate();
				}
			}
			conn.commit();
			return true;
		} catch (Exception ex) {
			log.writeLog("ERROR", "", "", "MatmarSesEJBBean", "saveMatmarset", ex.getMessage());
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception e) {
				// A failed rollback is only printed; the method still returns false.
				System.out.println("MatmarSesEJBBean---->saveMatmarset:回滚失败:" + e.getMessage());
			}
			return false;
		} finally {
			if (conn != null) {
				try {
					// The pool reuses connections, so auto-commit is switched back on before
					// release; otherwise the next user of this connection would run without
					// commits.
					conn.setAutoCommit(true);
				} catch (Exception ex) {
					System.out.println("MatmarSesEJBBean---->saveMatmarset:" + ex.getMessage());
				}
				manager.freeConnection("usr", conn);
			}
		}
	}

	/** 数量为空时存 null (显示为 0) */
	private static String emptyToNull(String qty) {
		return qty == null || qty.trim().equals("") ? null : qty.trim();
	}
}
