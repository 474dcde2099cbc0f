<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.PageControl, common.utils.Utils, java.net.URLEncoder, java.util.ArrayList, java.util.HashMap" %>
<%
	// 一张询价单已点价的库存行: 确认各行的批售均价; 商品编号, 品名, 英文品名, 规格存时已转义(quotegesask)
	String quotgesasknum = (String) request.getAttribute("quotgesasknum");
	HashMap hmList = (HashMap) request.getAttribute("hmList");
	ArrayList record = hmList == null ? new ArrayList() : (ArrayList) hmList.get("Record");
	int allCount = hmList == null ? 0 : Integer.parseInt((String) hmList.get("allCount"));
	// 每页条数和页号, 与 servlet 取法相同
	int pageCount = request.getParameter("myPageCount") == null ? new PageControl("").getDefaultPageNum("", (String) session.getAttribute("usr_id"))
			: Integer.parseInt(request.getParameter("myPageCount"));
	int pageIndex = request.getParameter("myPageIndex") == null ? 1 : Integer.parseInt(request.getParameter("myPageIndex"));
	int pageTotal = allCount == 0 ? 1 : (allCount + pageCount - 1) / pageCount;
	String link = "quotestockaskprcaffirm?act=ShowCheckPage&quotgesasknum=" + URLEncoder.encode(quotgesasknum, "UTF-8") + "&myPageCount=" + pageCount;
	String checkquoterecbln = (String) request.getAttribute("checkquoterecbln");
	HashMap statNames = new HashMap();
	statNames.put("1", "待确认");
	statNames.put("2", "无库存");
	statNames.put("3", "已确认");
%>
<html>
<head><title>批售均价确认</title></head>
<body>
<h3>询价单 <%= Utils.specialChar(quotgesasknum) %> 批售均价确认</h3>
<% if (checkquoterecbln != null) { %><p><%= "true".equals(checkquoterecbln) ? "批售均价已确认" : "确认失败: 该行不能确认" %></p><% } %>
<table border="1">
<tr><th>行号</th><th>商品编号</th><th>品名</th><th>英文品名</th><th>规格</th><th>数量</th><th>库存数</th><th>状态</th><th>批售均价</th></tr>
<% for (int r = 0; r < record.size(); r++) {
	ArrayList row = (ArrayList) record.get(r);
%>
<tr>
	<td><%= Utils.specialChar((String) row.get(1)) %></td>
	<td><%= row.get(2) %></td>
	<td><%= row.get(3) %></td>
	<td><%= row.get(4) %></td>
	<td><%= row.get(5) %></td>
	<td><%= Utils.specialChar((String) row.get(6)) %></td>
	<td><%= Utils.specialChar((String) row.get(8)) %></td>
	<td><%= statNames.containsKey(row.get(10)) ? statNames.get(row.get(10)) : Utils.specialChar((String) row.get(10)) %></td>
	<td><% if ("1".equals(row.get(10))) { %><form method="post" action="quotestockaskprcaffirm">
		<input type="hidden" name="act" value="toCheckQuoteRec">
		<input type="hidden" name="quotgesasknum" value="<%= Utils.specialChar((String) row.get(0)) %>">
		<input type="hidden" name="seqno" value="<%= Utils.specialChar((String) row.get(1)) %>">
		<input type="hidden" name="goonum" value="<%= Utils.specialChar((String) row.get(2)) %>">
		<input type="hidden" name="myPageCount" value="<%= pageCount %>">
		<input type="hidden" name="myPageIndex" value="<%= pageIndex %>">
		<input name="price" size="8" value="<%= Utils.specialChar((String) row.get(9)) %>">
		<input type="submit" value="确认">
	</form><% } else { %><%= Utils.specialChar((String) row.get(9)) %><% } %></td>
</tr>
<% } %>
</table>
<p>共 <%= allCount %> 条, 第 <%= pageIndex %>/<%= pageTotal %> 页
<% if (pageIndex > 1) { %><a href="<%= Utils.specialChar(link) %>&myPageIndex=<%= pageIndex - 1 %>">上一页</a><% } %>
<% if (pageIndex < pageTotal) { %><a href="<%= Utils.specialChar(link) %>&myPageIndex=<%= pageIndex + 1 %>">下一页</a><% } %>
<a href="<%= Utils.specialChar(link) %>">刷新</a> <a href="quotestockaskprcaffirm?act=toMan">返回</a>
</p>
</body>
</html>
