<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.PageControl, common.utils.Utils, java.util.ArrayList, java.util.HashMap" %>
<%
	// 库存点价: 已提交询价单的库存(S)行, 每行填库存数和商家批售均价; 商品编号, 品名, 英文品名, 规格存时已转义(quotegesask)
	HashMap hmList = (HashMap) request.getAttribute("hmList");
	ArrayList record = hmList == null ? new ArrayList() : (ArrayList) hmList.get("Record");
	int allCount = hmList == null ? 0 : Integer.parseInt((String) hmList.get("allCount"));
	// 每页条数和页号, 与 servlet 取法相同
	int pageCount = request.getParameter("myPageCount") == null ? new PageControl("").getDefaultPageNum("", (String) session.getAttribute("usr_id"))
			: Integer.parseInt(request.getParameter("myPageCount"));
	int pageIndex = request.getParameter("myPageIndex") == null ? 1 : Integer.parseInt(request.getParameter("myPageIndex"));
	int pageTotal = allCount == 0 ? 1 : (allCount + pageCount - 1) / pageCount;
	String checkresult = (String) request.getAttribute("checkresult");
	HashMap statNames = new HashMap();
	statNames.put("", "未点价");
	statNames.put("1", "有库存, 待确认");
	statNames.put("2", "无库存");
	statNames.put("3", "批售均价已确认");
%>
<html>
<head><title>库存点价</title></head>
<body>
<h3>库存点价</h3>
<% if (checkresult != null) { %><p><%= "true".equals(checkresult) ? "点价已保存" : "点价失败: 该行不能点价" %></p><% } %>
<table border="1">
<tr><th>单号</th><th>行号</th><th>询价日期</th><th>商品编号</th><th>品名</th><th>英文品名</th><th>规格</th><th>数量</th><th>状态</th><th>库存数 / 商家批售均价</th></tr>
<% for (int r = 0; r < record.size(); r++) {
	ArrayList row = (ArrayList) record.get(r);
%>
<tr>
	<td><%= Utils.specialChar((String) row.get(0)) %></td>
	<td><%= Utils.specialChar((String) row.get(1)) %></td>
	<td><%= "1900-01-01".equals(row.get(11)) ? "" : Utils.specialChar((String) row.get(11)) %></td>
	<td><%= row.get(2) %></td>
	<td><%= row.get(3) %></td>
	<td><%= row.get(4) %></td>
	<td><%= row.get(5) %></td>
	<td><%= Utils.specialChar((String) row.get(6)) %></td>
	<td><%= statNames.containsKey(row.get(10)) ? statNames.get(row.get(10)) : Utils.specialChar((String) row.get(10)) %></td>
	<td><form method="post" action="quotestockallot">
		<input type="hidden" name="act" value="toCheck">
		<input type="hidden" name="quotgesasknum" value="<%= Utils.specialChar((String) row.get(0)) %>">
		<input type="hidden" name="seqno" value="<%= Utils.specialChar((String) row.get(1)) %>">
		<input type="hidden" name="goonum" value="<%= Utils.specialChar((String) row.get(2)) %>">
		<input type="hidden" name="asktype" value="<%= Utils.specialChar((String) row.get(7)) %>">
		<input type="hidden" name="myPageCount" value="<%= pageCount %>">
		<input type="hidden" name="myPageIndex" value="<%= pageIndex %>">
		<input name="stocksftnum" size="8" value="<%= Utils.specialChar((String) row.get(8)) %>">
		<input name="stockprice" size="8" value="<%= Utils.specialChar((String) row.get(9)) %>">
		<input type="submit" value="点价">
	</form></td>
</tr>
<% } %>
</table>
<p>共 <%= allCount %> 条, 第 <%= pageIndex %>/<%= pageTotal %> 页
<% if (pageIndex > 1) { %><a href="quotestockallot?act=toMan&myPageCount=<%= pageCount %>&myPageIndex=<%= pageIndex - 1 %>">上一页</a><% } %>
<% if (pageIndex < pageTotal) { %><a href="quotestockallot?act=toMan&myPageCount=<%= pageCount %>&myPageIndex=<%= pageIndex + 1 %>">下一页</a><% } %>
</p>
<h3>询价点价查询 (XML)</h3>
<form method="get" action="quotestockallot">
	<input type="hidden" name="act" value="search">
	单号 <input name="quotgesasknum">
	商品 <input name="helpmark">
	库存数 <input name="stocksftnum">
	询价日期 <input name="bdate" size="10"> - <input name="edate" size="10">
	<input type="submit" value="查询">
</form>
</body>
</html>
