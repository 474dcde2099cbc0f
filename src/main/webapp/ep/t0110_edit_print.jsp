<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.utils.Utils, java.util.List, org.dom4j.Document, org.dom4j.Element" %>
<%-- 定制单打印: 请求属性 doc(ent/row/head/row 主表, ent/row/body/row 从表各行) --%>
<html>
<head><title>定制单打印</title></head>
<body>
<%
Document doc = (Document) request.getAttribute("doc");
if (doc == null) {
%>
<p>无打印数据</p>
<%
} else {
	Element row = doc.getRootElement().element("row");
	Element head = row.element("head").element("row");
	String[][] heads = { { "manunum", "定制单号" }, { "contractnum", "客户订单号" }, { "gesnum", "客户代码" }, { "splnum", "供应商" },
			{ "deptnam", "部门" }, { "followman", "跟单人" }, { "leavedate", "订单日期" }, { "shipdate", "交货期" }, { "operator", "操作员" },
			{ "billdate", "单据日期" }, { "status", "状态" }, { "billtype", "单据类型" }, { "amt", "金额" }, { "packing", "包装" },
			{ "remark", "备注" } };
	String[][] cols = { { "mununum", "定制单号" }, { "goonum", "货号" }, { "standard", "规格" }, { "unit", "单位" }, { "packsize", "包装尺寸" },
			{ "packunit", "包装单位" }, { "pcs", "件数" }, { "qty", "数量" }, { "instockqty", "已入库数量" }, { "price", "单价" },
			{ "amt", "金额" }, { "packing", "包装" }, { "quality", "品质" }, { "remark", "备注" } };
%>
<h2>定制单</h2>
<table>
<% for (int i = 0; i < heads.length; i++) { %>
<tr><td><%= heads[i][1] %></td><td id="<%= heads[i][0] %>"><%= Utils.specialChar(head.elementText(heads[i][0])) %></td></tr>
<% } %>
</table>
<table border="1" cellspacing="0">
<tr><% for (int j = 0; j < cols.length; j++) { %><th><%= cols[j][1] %></th><% } %></tr>
<%
	List lines = row.element("body").elements("row");
	for (int i = 0; i < lines.size(); i++) {
		Element line = (Element) lines.get(i);
%>
<tr><% for (int j = 0; j < cols.length; j++) { %><td><%= Utils.specialChar(line.elementText(cols[j][0])) %></td><% } %></tr>
<% } %>
</table>
<% } %>
</body>
</html>
