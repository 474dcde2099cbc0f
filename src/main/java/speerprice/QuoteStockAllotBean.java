package speerprice;

/**
 * 库存点价的行集合 (servlet 只建不用)
 */
public class QuoteStockAllotBean {
}
