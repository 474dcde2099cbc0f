package foreigntrade;

import java.util.HashMap;

import javax.ejb.EJBLocalObject;

/**
 * 物料清单设置 EJB 的本地接口
 */
public interface MatmarSesEJBLocal extends EJBLocalObject {
	/** 父物料的全部子物料, "Record" 为 MatmarBean */
	HashMap getOneMatmarset(String fagoonum);

	/** 以 matmarBean 的行替换父物料的全部子物料, 成功返回 true */
	boolean saveMatmarset(String fagoonum, MatmarBean matmarBean);
}
