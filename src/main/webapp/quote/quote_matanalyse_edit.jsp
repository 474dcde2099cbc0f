<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.utils.Utils, java.util.ArrayList, java.util.HashMap" %>
<%!
	String v(Object s) { return Utils.specialChar(Utils.specialReal((String) s)); }
	// 回传的值: 原样转义
	String k(Object s) { return Utils.specialChar((String) s); }
%>
<%
	// 物料分析单: 对方报价是否满足底线(quotePriceCheck), 保存我方意向价格(toSavePrice), 告诉底线并定价(priceCheck)
	HashMap hmList = (HashMap) request.getAttribute("hmList");
	ArrayList head = hmList == null ? null : (ArrayList) hmList.get("head");
	ArrayList record = hmList == null ? new ArrayList() : (ArrayList) hmList.get("Record");
	String quotePriceCheckresult = (String) request.getAttribute("quotePriceCheckresult");
	String savePriceResult = (String) request.getAttribute("savePriceResult");
	String priceCheckResult = (String) request.getAttribute("priceCheckResult");
%>
<html>
<head><title>物料分析单</title></head>
<body>
<% if (head == null) { %>
<p>无此分析单</p>
<% } else { %>
<h3>物料分析单 <%= v(head.get(0)) %> (<%= "2".equals(head.get(8)) ? "已定价" : "分析中" %>)</h3>
<% if (quotePriceCheckresult != null) { %><p>对方报价<%= "true".equals(quotePriceCheckresult) ? "满足" : "不满足" %>我方底线</p><% } %>
<% if (savePriceResult != null) { %><p>我方意向价格保存<%= "true".equals(savePriceResult) ? "成功" : "失败" %></p><% } %>
<% if (priceCheckResult != null) { %><p><%= "true".equals(priceCheckResult) ? "对方报价满足我方底线, 已定价" : "对方报价未满足我方底线, 未定价" %></p><% } %>
<table border="1">
<tr><td>询价单号</td><td><%= v(head.get(1)) %></td><td>商品编号</td><td><%= v(head.get(2)) %></td></tr>
<tr><td>建单人</td><td><%= v(head.get(3)) %></td><td>建单日期</td><td><%= v(head.get(4)) %></td></tr>
</table>
<table border="1">
<tr><th>行号</th><th>商品编号</th><th>品名</th><th>规格</th><th>单位</th><th>数量</th><th>对方报价</th><th></th><th>我方价格(意向/底线), 金额, 费用</th></tr>
<% for (int r = 0; r < record.size(); r++) {
	ArrayList row = (ArrayList) record.get(r);
%>
<tr>
	<td><%= v(row.get(0)) %></td><td><%= v(row.get(1)) %></td><td><%= v(row.get(2)) %></td><td><%= v(row.get(3)) %></td>
	<td><%= v(row.get(4)) %></td><td><%= v(row.get(5)) %></td><td><%= v(row.get(6)) %></td>
	<td><form method="post" action="matanalyse">
		<input type="hidden" name="act" value="quotePriceCheck">
		<input type="hidden" name="stocklistno" value="<%= k(head.get(0)) %>">
		<input type="hidden" name="seqno" value="<%= k(row.get(0)) %>">
		<input type="submit" value="报价是否满足底线">
	</form></td>
	<td><form method="post" action="matanalyse">
		<input type="hidden" name="stocklistno" value="<%= k(head.get(0)) %>">
		<input type="hidden" name="seqno" value="<%= k(row.get(0)) %>">
		<input name="stockprice" size="8" value="<%= v(head.get(5)) %>">
		<input name="stockamt" size="10" value="<%= v(head.get(6)) %>">
		<input name="feeamt" size="8" value="<%= v(head.get(7)) %>">
		<button type="submit" name="act" value="toSavePrice">保存意向价格</button>
		<button type="submit" name="act" value="priceCheck">告诉底线</button>
	</form></td>
</tr>
<% } %>
</table>
<% } %>
<p><a href="matanalyse?act=toMan">返回列表</a></p>
</body>
</html>
