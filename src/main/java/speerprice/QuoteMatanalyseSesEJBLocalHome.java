package speerprice;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * 物料分析 EJB 的本地 Home (JNDI 名 QuoteMatanalyseSesEJBLocal)
 */
public interface QuoteMatanalyseSesEJBLocalHome extends EJBLocalHome {
	QuoteMatanalyseSesEJBLocal create() throws CreateException;
}
