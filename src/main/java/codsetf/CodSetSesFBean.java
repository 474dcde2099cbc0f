/*
 * Reads material categories and the materials under them from the "usr" pool, returning plain
 * strings or dom4j documents. Both list methods build a FROM/WHERE fragment with its parameters
 * and pass it to getPage. getPage runs a count query and a paged query on that same fragment, so
 * each fragment must read correctly after either "select count(*)" or "select " plus the column
 * list. Each method opens its own DBManipulation1 and returns the connection in finally. Database
 * errors are logged and rethrown as EJBException.
 */
package codsetf;

import common.db.DBManipulation1;
import common.log.Logger;

import java.util.ArrayList;

import javax.ejb.EJBException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 代码设置: 物料类别(tba_goocls)与物料编码(tba_goocod)
 */
public class CodSetSesFBean {
	/**
	 * One logger shared by all instances.
	 */
	static Logger log = new Logger();

	/**
	 * Six columns, read by position in getPage as goonum, gooname, standard, unit, helpmark, zybj;
	 * changing this list means changing the ncols of 6 and the element code together.
	 */
	private static final String GOO_COLS = "g.c_goonum,g.c_gooname,g.c_standard,g.c_unit,g.c_helpmark,g.c_zybj";

	/**
	 * 物料类别的管理人员和共享标志
	 * @param root 类别编号
	 * @return "管理人员(职员编号,逗号分隔);共享标志(Y/N)", 类别不存在时为 null
	 */
	public String getGooclsusr(String root) {
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			// isnull turns missing values into "", so a category with neither value set yields
			// ";", while an unknown category yields null.
			ArrayList al = dbManipulation.execSQL("select isnull(c_clsusr,''),isnull(c_shareflag,'') from tba_goocls where c_clsnum = ?", 2, root);
			if (al.size() == 0)
				return null;
			ArrayList row = (ArrayList) al.get(0);
			return row.get(0) + ";" + row.get(1);
		} catch (Exception ex) {
			log.writeLog("ERROR", "", "", "CodSetSesFBean", "getGooclsusr", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}

	/**
	 * 类别下的物料, 一页
	 * @param root 类别编号
	 * @param zybj 在用标记, "" 为全部
	 * @return ent/count 为总条数, 每个物料一个 ent/goo
	 */
	public Document getPrtGooCod(String root, String zybj, int pageCount, int pageIndex) {
		// zybj is bound twice: the first copy is compared with '' to switch the filter off, and
		// the second is compared with c_zybj.
		String where = " from tba_goocod g where g.c_clsnum = ? and (? = '' or g.c_zybj = ?)";
		return getPage(where, pageCount, pageIndex, root, zybj, zybj);
	}

	/**
	 * 按助记码(或编号、名称)查找物料, 不分类别; controlflag 不为 Y 时只查共享类别和 stfnum 管理的类别
	 * @return 与 getPrtGooCod 相同
	 */
	public Document getGoocodByhelpmark(String helpmark, int pageCount, int pageIndex, String stfnum, String controlflag) {
		// helpmark must not be null; the same lowercased %...% pattern is bound to three columns,
		// so "AB" matches "xabx" in any of them.
		String like = "%" + helpmark.toLowerCase() + "%";
		// Spaces are removed from c_clsusr and it is wrapped in commas so stfnum matches only a
		// whole entry: "001, 002" becomes ",001,002,", which matches stfnum 002 but not 00.
		String where = " from tba_goocod g join tba_goocls c on c.c_clsnum = g.c_clsnum"
				+ " where (lower(g.c_helpmark) like ? or lower(g.c_goonum) like ? or lower(g.c_gooname) like ?)"
				+ " and (? = 'Y' or c.c_shareflag = 'Y' or concat(',', replace(isnull(c.c_clsusr,''), ' ', ''), ',') like concat('%,', ?, ',%'))";
		return getPage(where, pageCount, pageIndex, like, like, like, controlflag, stfnum);
	}

	private Document getPage(String where, int pageCount, int pageIndex, Object... params) {
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			// The count uses the same params as the page query, so ent/count is the total before
			// paging.
			ArrayList count = dbManipulation.execSQL("select count(*)" + where, 1, params);
			Object[] pageParams = new Object[params.length + 2];
			System.arraycopy(params, 0, pageParams, 0, params.length);
			// Offset for a 1-based page: pageCount 10 and pageIndex 3 give offset 20, that is rows
			// 21 to 30 in c_goonum order.
			pageParams[params.length] = pageCount * (pageIndex - 1);
			pageParams[params.length + 1] = pageCount;
			ArrayList al = dbManipulation.execSQL("select " + GOO_COLS + where + " order by g.c_goonum offset ? rows fetch next ? rows only", 6,
					pageParams);

			Document doc = DocumentHelper.createDocument();
			Element ent = doc.addElement("ent");
			ent.addElement("count").setText((String) ((ArrayList) count.get(0)).get(0));
			for (int i = 0; i < al.size(); i++) {
				ArrayList row = (ArrayList) al.get(i);
				Element goo = ent.addElement("goo");
				goo.addElement("goonum").setText(nvl(row.get(0)));
				goo.addElement("gooname").setText(nvl(row.get(1)));
				goo.addElement("standard").setText(nvl(row.get(2)));
				goo.addElement("unit").setText(nvl(row.get(3)));
				goo.addElement("helpmark").setText(nvl(row.get(4)));
				goo.addElement("zybj").setText(nvl(row.get(5)));
			}
			return doc;
		} catch (Exception ex) {
			log.writeLog("ERROR", "", "", "CodSetSesFBean", "getPage", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}

	/**
	 * Null columns become "" so setText always receives a string.
	 */
	private static String nvl(Object o) {
		return o == null ? "" : o.toString();
	}
}
