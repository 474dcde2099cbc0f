package enterepknl;

import common.db.DBManipulation1;
import common.log.Logger;

import java.util.ArrayList;
import java.util.Vector;

import javax.ejb.EJBException;

/**
 * 用户权限: 权限组成员(tba_prmgrpusr)
 */
public class UsrPrmSesEJBBean {
	static Logger log = new Logger();

	/**
	 * 权限组的成员
	 * @param tenantID 租户
	 * @param grpnum 权限组编号
	 * @param type 'U' 为用户
	 * @return 成员的用户id
	 */
	public Vector getSubPrmGrpOrUsrDtl(String tenantID, String grpnum, Character type) {
		Vector v = new Vector();
		if (type == null || type.charValue() != 'U')
			return v;
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			ArrayList al = dbManipulation.execSQL("select c_usrid from tba_prmgrpusr where c_grpnum = ?", 1, grpnum);
			for (int i = 0; i < al.size(); i++)
				v.add(((ArrayList) al.get(i)).get(0));
			return v;
		} catch (Exception ex) {
			log.writeLog("ERROR", tenantID, "", "UsrPrmSesEJBBean", "getSubPrmGrpOrUsrDtl", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}
}
