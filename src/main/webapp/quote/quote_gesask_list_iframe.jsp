<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.utils.Utils, java.net.URLEncoder, java.util.ArrayList, java.util.HashMap" %>
<%
	// 询价单列表(iframe): 排序, 分页(TABLE), 删除, 打开
	HashMap hmList = (HashMap) request.getAttribute("hmList");
	ArrayList record = hmList == null ? new ArrayList() : (ArrayList) hmList.get("Record");
	String stat = (String) request.getAttribute("stat");
	String strord = (String) request.getAttribute("strord");
	String filter = "&bdate=" + URLEncoder.encode((String) request.getAttribute("bdate"), "UTF-8")
			+ "&edate=" + URLEncoder.encode((String) request.getAttribute("edate"), "UTF-8")
			+ "&stat=" + URLEncoder.encode(stat == null ? "" : stat, "UTF-8")
			+ "&helpmark=" + URLEncoder.encode(Utils.specialReal(((String) request.getAttribute("helpmark")).replace("''", "'")), "UTF-8");
	String[] keys = { "c_quotgesasknum", "c_askdate", "c_opername", "c_stfnum", "c_gesnam", "c_conman", "c_cursys", "c_status", "c_usefuldate" };
	String[] titles = { "单号", "询价日期", "业务员", "职员号", "供应商", "联系人", "币种", "状态", "有效日期" };
	HashMap statNames = new HashMap();
	statNames.put("1", "新建");
	statNames.put("2", "已提交");
	statNames.put("4", "已取消");
%>
<html>
<head><title>询价单列表</title></head>
<body>
<table border="1">
<tr>
<% for (int i = 0; i < keys.length; i++) { %>
	<th><a href="quotegesask?act=toManIframe&sortflag=1&strkey=<%= keys[i] %>&strord=<%= Utils.specialChar(strord) %><%= Utils.specialChar(filter) %>"><%= titles[i] %></a></th>
<% } %>
	<th></th>
</tr>
<% for (int r = 0; r < record.size(); r++) {
	ArrayList row = (ArrayList) record.get(r);
	String num = (String) row.get(0);
%>
<tr>
	<td><a target="_parent" href="quotegesask?act=toShowAddPage&quotgesasknum=<%= URLEncoder.encode(num, "UTF-8") %>"><%= Utils.specialChar(num) %></a></td>
	<td><%= "1900-01-01".equals(row.get(1)) ? "" : Utils.specialChar((String) row.get(1)) %></td>
	<td><%= Utils.specialChar((String) row.get(2)) %></td>
	<td><%= Utils.specialChar((String) row.get(3)) %></td>
	<td><%= Utils.specialChar((String) row.get(4)) %></td>
	<td><%= row.get(5) == null ? "" : row.get(5) %></td>
	<td><%= Utils.specialChar((String) row.get(6)) %></td>
	<td><%= statNames.containsKey(row.get(7)) ? statNames.get(row.get(7)) : Utils.specialChar((String) row.get(7)) %></td>
	<td><%= "1900-01-01".equals(row.get(8)) ? "" : Utils.specialChar((String) row.get(8)) %></td>
	<td><a href="quotegesask?act=toManIframe&formId=dele&quotgesasknum=<%= URLEncoder.encode(num, "UTF-8") %><%= Utils.specialChar(filter) %>" onclick="return confirm('删除?')">删除</a></td>
</tr>
<% } %>
</table>
<%= request.getAttribute("TABLE") %>
</body>
</html>
