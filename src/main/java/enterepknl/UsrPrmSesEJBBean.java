package enterepknl;

import common.db.DBManipulation1;
import common.log.Logger;

import java.util.ArrayList;
import java.util.Vector;

import javax.ejb.EJBException;

/**
 * 用户权限: 权限组的成员 (ta_prmgrpdtl)
 */
public class UsrPrmSesEJBBean {
	static Logger log = new Logger();

	/**
	 * 权限组的下级权限组或用户
	 * @param tenantID 租户id (单库, 不区分)
	 * @param prmgrpnum 权限组, 如 watalltrk
	 * @param dtltype 'U' 用户, 'G' 下级权限组
	 * @return 成员编号的 Vector
	 */
	public Vector getSubPrmGrpOrUsrDtl(String tenantID, String prmgrpnum, Character dtltype) {
		Vector v = new Vector();
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			ArrayList al = dbManipulation.execSQL("select c_dtlnum from ta_prmgrpdtl where c_prmgrpnum = ? and c_dtltype = ? order by c_dtlnum",
					1, prmgrpnum, String.valueOf(dtltype));
			for (int i = 0; i < al.size(); i++)
				v.add(((ArrayList) al.get(i)).get(0));
			return v;
		} catch (Exception ex) {
			log.writeLog(Logger.ERROR, tenantID, "", "UsrPrmSesEJBBean", "getSubPrmGrpOrUsrDtl", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}
}
