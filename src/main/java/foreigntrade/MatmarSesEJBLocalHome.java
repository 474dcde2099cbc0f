package foreigntrade;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * 物料清单设置 EJB 的本地 Home (JNDI 名 MatmarSesEJBLocal)
 */
public interface MatmarSesEJBLocalHome extends EJBLocalHome {
	MatmarSesEJBLocal create() throws CreateException;
}
