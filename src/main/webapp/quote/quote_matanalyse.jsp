<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.PageControl, common.utils.Utils, java.net.URLEncoder, java.util.ArrayList, java.util.HashMap" %>
<%!
	String v(Object s) { return Utils.specialChar(Utils.specialReal((String) s)); }
%>
<%
	// 物料分析单列表
	HashMap hmList = (HashMap) request.getAttribute("hmList");
	ArrayList record = hmList == null ? new ArrayList() : (ArrayList) hmList.get("Record");
	int allCount = hmList == null ? 0 : Integer.parseInt((String) hmList.get("allCount"));
	// 每页条数, 页号和状态, 与 servlet 取法相同
	int pageCount = request.getParameter("myPageCount") == null ? new PageControl("").getDefaultPageNum("", (String) session.getAttribute("usr_id"))
			: Integer.parseInt(request.getParameter("myPageCount"));
	int pageIndex = request.getParameter("myPageIndex") == null ? 1 : Integer.parseInt(request.getParameter("myPageIndex"));
	int pageTotal = allCount == 0 ? 1 : (allCount + pageCount - 1) / pageCount;
	String stat = request.getParameter("dispStat");
	if (stat == null || "".equals(stat.trim())) stat = "1";
%>
<html>
<head><title>物料分析</title></head>
<body>
<h3>物料分析单</h3>
<form method="post" action="matanalyse">
<input type="hidden" name="act" value="toMan">
<input type="hidden" name="myPageCount" value="<%= pageCount %>">
状态 <select name="dispStat">
<option value="1"<%= "1".equals(stat) ? " selected" : "" %>>分析中</option>
<option value="2"<%= "2".equals(stat) ? " selected" : "" %>>已定价</option>
</select>
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>分析单号</th><th>询价单号</th><th>商品编号</th><th>建单人</th><th>建单日期</th><th>我方价格</th><th>金额</th><th>费用</th><th>状态</th></tr>
<% for (int r = 0; r < record.size(); r++) {
	ArrayList row = (ArrayList) record.get(r);
%>
<tr>
	<td><a href="matanalyse?act=ShowEditPage&stocklistno=<%= URLEncoder.encode((String) row.get(0), "UTF-8") %>"><%= v(row.get(0)) %></a></td>
	<td><%= v(row.get(1)) %></td><td><%= v(row.get(2)) %></td><td><%= v(row.get(3)) %></td><td><%= v(row.get(4)) %></td>
	<td><%= v(row.get(5)) %></td><td><%= v(row.get(6)) %></td><td><%= v(row.get(7)) %></td>
	<td><%= "2".equals(row.get(8)) ? "已定价" : "分析中" %></td>
</tr>
<% } %>
</table>
<p>共 <%= allCount %> 条, 第 <%= pageIndex %>/<%= pageTotal %> 页
<% if (pageIndex > 1) { %><a href="matanalyse?act=toMan&dispStat=<%= URLEncoder.encode(stat, "UTF-8") %>&myPageCount=<%= pageCount %>&myPageIndex=<%= pageIndex - 1 %>">上一页</a><% } %>
<% if (pageIndex < pageTotal) { %><a href="matanalyse?act=toMan&dispStat=<%= URLEncoder.encode(stat, "UTF-8") %>&myPageCount=<%= pageCount %>&myPageIndex=<%= pageIndex + 1 %>">下一页</a><% } %>
</p>
</body>
</html>
