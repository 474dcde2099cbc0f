<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.PageControl, common.utils.Utils, java.net.URLEncoder, java.util.ArrayList, java.util.HashMap" %>
<%
	// 批售均价确认: 填了库存数, 待确认的库存询价行; 商品编号, 品名, 规格存时已转义(quotegesask)
	HashMap hmList = (HashMap) request.getAttribute("hmList");
	ArrayList record = hmList == null ? new ArrayList() : (ArrayList) hmList.get("Record");
	int allCount = hmList == null ? 0 : Integer.parseInt((String) hmList.get("allCount"));
	// 每页条数和页号, 与 servlet 取法相同
	int pageCount = request.getParameter("myPageCount") == null ? new PageControl("").getDefaultPageNum("", (String) session.getAttribute("usr_id"))
			: Integer.parseInt(request.getParameter("myPageCount"));
	int pageIndex = request.getParameter("myPageIndex") == null ? 1 : Integer.parseInt(request.getParameter("myPageIndex"));
	int pageTotal = allCount == 0 ? 1 : (allCount + pageCount - 1) / pageCount;
%>
<html>
<head><title>批售均价确认</title></head>
<body>
<h3>待确认批售均价的库存询价行</h3>
<table border="1">
<tr><th>单号</th><th>行号</th><th>询价日期</th><th>商品编号</th><th>品名</th><th>规格</th><th>数量</th><th>库存数</th><th>商家批售均价</th></tr>
<% for (int r = 0; r < record.size(); r++) {
	ArrayList row = (ArrayList) record.get(r);
	String num = (String) row.get(0);
%>
<tr>
	<td><a href="quotestockaskprcaffirm?act=ShowCheckPage&quotgesasknum=<%= URLEncoder.encode(num, "UTF-8") %>"><%= Utils.specialChar(num) %></a></td>
	<td><%= Utils.specialChar((String) row.get(1)) %></td>
	<td><%= "1900-01-01".equals(row.get(11)) ? "" : Utils.specialChar((String) row.get(11)) %></td>
	<td><%= row.get(2) %></td>
	<td><%= row.get(3) %></td>
	<td><%= row.get(5) %></td>
	<td><%= Utils.specialChar((String) row.get(6)) %></td>
	<td><%= Utils.specialChar((String) row.get(8)) %></td>
	<td><%= Utils.specialChar((String) row.get(9)) %></td>
</tr>
<% } %>
</table>
<p>共 <%= allCount %> 条, 第 <%= pageIndex %>/<%= pageTotal %> 页
<% if (pageIndex > 1) { %><a href="quotestockaskprcaffirm?act=toMan&myPageCount=<%= pageCount %>&myPageIndex=<%= pageIndex - 1 %>">上一页</a><% } %>
<% if (pageIndex < pageTotal) { %><a href="quotestockaskprcaffirm?act=toMan&myPageCount=<%= pageCount %>&myPageIndex=<%= pageIndex + 1 %>">下一页</a><% } %>
</p>
</body>
</html>
