/*
 * Looks up a system option in ta_opt, preferring the tenant's own value over the shared one stored
 * under tenant ''.
 */
package enterepknl;

import common.db.DBManipulation1;

import java.util.ArrayList;

import javax.ejb.EJBException;

/**
 * 系统参数: ta_opt 中按租户保存的参数值, 租户 '' 的值适用于所有租户
 */
public class OptSesEJBBean {

	/** 取参数 key 的值: 先取该租户的, 没有则取通用的; 都没有返回 null */
	public String getOptVal(String tenantID, String key) throws EJBException {
		DBManipulation1 db = null;
		try {
			db = new DBManipulation1("usr");
			// Descending c_cstid puts the tenant's row ahead of the '' row, so the first row wins;
			// a null tenantID is treated as '', which leaves only the shared value.
			ArrayList rows = db.execSQL("select c_optval from ta_opt where c_optnum = ? and c_cstid in (?, '') order by c_cstid desc", 1,
					key, tenantID == null ? "" : tenantID);
			return rows.isEmpty() ? null : (String) ((ArrayList) rows.get(0)).get(0);
		} catch (Exception ex) {
			throw new EJBException(ex.getMessage());
		} finally {
			if (db != null)
				db.disConnect();
		}
	}
}
