<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.PageControl, common.utils.Utils, java.net.URLEncoder, java.util.ArrayList, java.util.HashMap" %>
<%
	// 待我审批的询价单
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
<head><title>询价单审批</title></head>
<body>
<h3>待审批的询价单</h3>
<table border="1">
<tr><th>单号</th><th>询价日期</th><th>业务员</th><th>职员号</th><th>供应商</th><th>环节</th></tr>
<% for (int r = 0; r < record.size(); r++) {
	ArrayList row = (ArrayList) record.get(r);
	String num = (String) row.get(0);
%>
<tr>
	<td><a href="quotegesaskapprove?act=toShowAddPage&quotgesasknum=<%= URLEncoder.encode(num, "UTF-8") %>&tacheseqno=<%= URLEncoder.encode((String) row.get(6), "UTF-8") %>"><%= Utils.specialChar(num) %></a></td>
	<td><%= "1900-01-01".equals(row.get(1)) ? "" : Utils.specialChar((String) row.get(1)) %></td>
	<td><%= Utils.specialChar((String) row.get(2)) %></td>
	<td><%= Utils.specialChar((String) row.get(3)) %></td>
	<td><%= Utils.specialChar((String) row.get(4)) %></td>
	<td><%= Utils.specialChar((String) row.get(6)) %></td>
</tr>
<% } %>
</table>
<p>共 <%= allCount %> 条, 第 <%= pageIndex %>/<%= pageTotal %> 页
<% if (pageIndex > 1) { %><a href="quotegesaskapprove?act=toMan&myPageCount=<%= pageCount %>&myPageIndex=<%= pageIndex - 1 %>">上一页</a><% } %>
<% if (pageIndex < pageTotal) { %><a href="quotegesaskapprove?act=toMan&myPageCount=<%= pageCount %>&myPageIndex=<%= pageIndex + 1 %>">下一页</a><% } %>
</p>
</body>
</html>
