<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.utils.Utils, java.net.URLEncoder" %>
<%
	// 询价单列表: 状态页签(各状态条数), 检索条件, 列表在 iframe 中 (act=toManIframe)
	String stat = (String) request.getAttribute("stat");
	if (stat == null) stat = "";
	String[] strCount = (String[]) request.getAttribute("strCount");
	String bdate = (String) request.getAttribute("bdate");
	String edate = (String) request.getAttribute("edate");
	String helpmark = (String) request.getAttribute("helpmark");
	String helpmarkd = (String) request.getAttribute("helpmarkd");
	String[] stats = { "", "1", "2", "4" };
	String[] names = { "全部", "新建", "已提交", "已取消" };
	String query = "&bdate=" + URLEncoder.encode(bdate, "UTF-8") + "&edate=" + URLEncoder.encode(edate, "UTF-8")
			+ "&helpmark=" + URLEncoder.encode(Utils.specialReal(helpmark), "UTF-8")
			+ "&helpmarkd=" + URLEncoder.encode(Utils.specialReal(helpmarkd), "UTF-8");
%>
<html>
<head><title>询价单</title></head>
<body>
<h3>询价单</h3>
<p>
<% for (int i = 0; i < stats.length; i++) { %>
	<% if (stats[i].equals(stat)) { %><b><% } %>
	<a href="quotegesask?act=toMan&stat=<%= stats[i] %><%= Utils.specialChar(query) %>"><%= names[i] %> (<%= strCount == null ? "0" : strCount[i] %>)</a>
	<% if (stats[i].equals(stat)) { %></b><% } %>
<% } %>
</p>
<form method="post" action="quotegesask">
	<input type="hidden" name="act" value="toMan">
	<input type="hidden" name="stat" value="<%= Utils.specialChar(stat) %>">
	询价日期 <input name="bdate" value="<%= Utils.specialChar(bdate) %>"> 至 <input name="edate" value="<%= Utils.specialChar(edate) %>">
	单号/供应商/业务员/联系人 <input name="helpmark" value="<%= helpmark %>">
	商品 <input name="helpmarkd" value="<%= helpmarkd %>">
	<input type="submit" value="查询">
	<a href="quotegesask?act=toShowAddPage">新增询价单</a>
</form>
<iframe name="list" width="100%" height="500" src="quotegesask?act=toManIframe&stat=<%= Utils.specialChar(stat) %><%= Utils.specialChar(query) %>"></iframe>
</body>
</html>
