<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.utils.Utils" %>
<%
	// 审批一张询价单: 通过(checked) 或 取消(doCancel)
	String num = request.getParameter("quotgesasknum") == null ? "" : request.getParameter("quotgesasknum");
	String tacheseqno = request.getParameter("tacheseqno");
%>
<html>
<head><title>审批询价单 <%= Utils.specialChar(num) %></title></head>
<body>
<h3>审批询价单 <%= Utils.specialChar(num) %></h3>
<form method="post" action="<%= request.getContextPath() %>/servlet/quotegesaskapprove">
	<input type="hidden" name="quotgesasknum" value="<%= Utils.specialChar(num) %>">
	<% if (tacheseqno != null) { %><input type="hidden" name="tacheseqno" value="<%= Utils.specialChar(tacheseqno) %>"><% } %>
	<button type="submit" name="act" value="checked">审批通过</button>
	<button type="submit" name="act" value="doCancel">取消单据</button>
	<a href="<%= request.getContextPath() %>/servlet/quotegesaskapprove?act=toMan">返回列表</a>
</form>
</body>
</html>
