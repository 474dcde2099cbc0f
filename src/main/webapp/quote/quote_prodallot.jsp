<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.PageControl, common.utils.Utils, java.net.URLEncoder, java.util.ArrayList, java.util.HashMap" %>
<%!
	// 显示的值: 询价明细保存时已转义, 先还原再转义
	String v(Object s) { return Utils.specialChar(Utils.specialReal((String) s)); }
	// 回传的值: 原样转义
	String k(Object s) { return Utils.specialChar((String) s); }
%>
<%
	// 生产分配: 已提交询价单的生产采购行; 定价(toCheck), 转物料分析(createMata)
	HashMap hmList = (HashMap) request.getAttribute("hmList");
	ArrayList record = hmList == null ? new ArrayList() : (ArrayList) hmList.get("Record");
	int allCount = hmList == null ? 0 : Integer.parseInt((String) hmList.get("allCount"));
	// 每页条数, 页号和状态, 与 servlet 取法相同 (定价, 转分析之后显示待分配)
	int pageCount = request.getParameter("myPageCount") == null ? new PageControl("").getDefaultPageNum("", (String) session.getAttribute("usr_id"))
			: Integer.parseInt(request.getParameter("myPageCount"));
	int pageIndex = request.getParameter("myPageIndex") == null ? 1 : Integer.parseInt(request.getParameter("myPageIndex"));
	int pageTotal = allCount == 0 ? 1 : (allCount + pageCount - 1) / pageCount;
	String act = request.getParameter("act");
	String stat = request.getParameter("dispstatus");
	if ("toCheck".equals(act) || "createMata".equals(act) || stat == null || "".equals(stat.trim())) stat = "1";
	String[][] stats = { { "1", "待分配" }, { "2", "已定价" }, { "3", "已转分析" } };
	String checkresultbln = (String) request.getAttribute("checkresultbln");
	String mutiMataNum = (String) request.getAttribute("mutiMataNum");
	String createRusultbln = (String) request.getAttribute("createRusultbln");
%>
<html>
<head><title>生产分配</title></head>
<body>
<h3>生产分配</h3>
<% if (checkresultbln != null) { %><p>定价<%= "true".equals(checkresultbln) ? "成功" : "失败" %></p><% } %>
<% if ("true".equals(mutiMataNum)) { %><p>分析单号已存在, 未建单</p><% } %>
<% if (createRusultbln != null) { %><p>转物料分析<%= "true".equals(createRusultbln) ? "成功" : "失败" %></p><% } %>
<form method="post" action="quoteprodallot">
<input type="hidden" name="act" value="toMan">
<input type="hidden" name="myPageCount" value="<%= pageCount %>">
状态 <select name="dispstatus">
<% for (int i = 0; i < stats.length; i++) { %><option value="<%= stats[i][0] %>"<%= stats[i][0].equals(stat) ? " selected" : "" %>><%= stats[i][1] %></option><% } %>
</select>
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>询价单号</th><th>行号</th><th>商品编号</th><th>品名</th><th>规格</th><th>单位</th><th>数量</th><th>价格</th><th>状态</th><th>定价</th><th>物料分析</th></tr>
<% for (int r = 0; r < record.size(); r++) {
	ArrayList row = (ArrayList) record.get(r);
	String st = (String) row.get(8);
%>
<tr>
	<td><%= v(row.get(0)) %></td><td><%= v(row.get(1)) %></td><td><%= v(row.get(2)) %></td><td><%= v(row.get(3)) %></td>
	<td><%= v(row.get(4)) %></td><td><%= v(row.get(5)) %></td><td><%= v(row.get(6)) %></td><td><%= v(row.get(7)) %></td>
	<td><%= "2".equals(st) ? "已定价" : "3".equals(st) ? "已转分析" : "待分配" %></td>
	<td><form method="post" action="quoteprodallot">
		<input type="hidden" name="act" value="toCheck">
		<input type="hidden" name="myPageCount" value="<%= pageCount %>">
		<input type="hidden" name="quotgesasknum" value="<%= k(row.get(0)) %>">
		<input type="hidden" name="oriseqno" value="<%= k(row.get(1)) %>">
		<input name="stockprice" size="8" value="<%= v(row.get(7)) %>"> <input type="submit" value="定价">
	</form></td>
	<td><% if ("3".equals(st)) { %><a href="matanalyse?act=ShowEditPage&stocklistno=<%= URLEncoder.encode((String) row.get(9), "UTF-8") %>"><%= v(row.get(9)) %></a>
	<% } else { %><form method="post" action="quoteprodallot">
		<input type="hidden" name="act" value="createMata">
		<input type="hidden" name="myPageCount" value="<%= pageCount %>">
		<input type="hidden" name="quotgesasknum" value="<%= k(row.get(0)) %>">
		<input type="hidden" name="oriseqno" value="<%= k(row.get(1)) %>">
		<input type="hidden" name="goonum" value="<%= k(row.get(2)) %>">
		分析单号 <input name="mataQuotgesasknum" size="12"> <input type="submit" value="转物料分析">
	</form><% } %></td>
</tr>
<% } %>
</table>
<p>共 <%= allCount %> 条, 第 <%= pageIndex %>/<%= pageTotal %> 页
<% if (pageIndex > 1) { %><a href="quoteprodallot?act=toMan&dispstatus=<%= URLEncoder.encode(stat, "UTF-8") %>&myPageCount=<%= pageCount %>&myPageIndex=<%= pageIndex - 1 %>">上一页</a><% } %>
<% if (pageIndex < pageTotal) { %><a href="quoteprodallot?act=toMan&dispstatus=<%= URLEncoder.encode(stat, "UTF-8") %>&myPageCount=<%= pageCount %>&myPageIndex=<%= pageIndex + 1 %>">下一页</a><% } %>
</p>
</body>
</html>
