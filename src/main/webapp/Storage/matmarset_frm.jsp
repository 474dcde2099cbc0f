<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.utils.Utils,java.util.Iterator,org.dom4j.Document,org.dom4j.DocumentHelper,org.dom4j.Element" %>
<%
	Document doc = DocumentHelper.parseText((String) request.getAttribute("XMLDAT"));
	String root = request.getParameter("root") == null ? "" : request.getParameter("root");
	String clsnam = request.getParameter("clsnam") == null ? "" : request.getParameter("clsnam");
	String isUsed = request.getParameter("isUsed") == null ? "" : request.getParameter("isUsed");
	String helpmark = (String) request.getAttribute("helpmark");
%>
<html>
<head><title>物料</title></head>
<body>
<form method="post" action="matmarset" onsubmit="this.helpmark.value = encodeURIComponent(this.helpmark.value)">
<input type="hidden" name="act" value="doMan">
<input type="hidden" name="root" value="<%= Utils.specialChar(root) %>">
<input type="hidden" name="clsnam" value="<%= Utils.specialChar(clsnam) %>">
<input type="hidden" name="isUsed" value="<%= Utils.specialChar(isUsed) %>">
助记码 <input type="text" name="helpmark" value="<%= Utils.specialChar(helpmark) %>">
<input type="submit" value="查找">
</form>
<p><%= Utils.specialChar(clsnam) %> 物料: <span id="count"><%= doc.valueOf("/ent/count") %></span></p>
<table border="1" id="goods">
<tr><th>物料编号</th><th>名称</th><th>规格</th><th>单位</th><th>助记码</th><th>在用</th></tr>
<%
	for (Iterator it = doc.getRootElement().elementIterator("goo"); it.hasNext();) {
		Element goo = (Element) it.next();
		String goonum = Utils.specialChar(goo.elementText("goonum"));
%>
<tr><td><a href="#" data-goonum="<%= goonum %>" onclick="parent.loadBill(this.getAttribute('data-goonum')); return false;"><%= goonum %></a></td>
<td><%= Utils.specialChar(goo.elementText("gooname")) %></td><td><%= Utils.specialChar(goo.elementText("standard")) %></td>
<td><%= Utils.specialChar(goo.elementText("unit")) %></td><td><%= Utils.specialChar(goo.elementText("helpmark")) %></td>
<td><%= Utils.specialChar(goo.elementText("zybj")) %></td></tr>
<%
	}
%>
</table>
<%= request.getAttribute("TABLE") %>
</body>
</html>
