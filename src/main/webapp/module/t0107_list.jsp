<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.utils.Utils" %>
<%-- t0107 列表: t0105 的 doPass, doBack 校验合同号后转到这里 --%>
<% String url = request.getContextPath() + "/servlet/t0105"; %>
<html>
<head><title>t0107 列表</title></head>
<body>
<h2>t0107 列表</h2>
<p>合同号: <%= Utils.specialChar(request.getParameter("contractnum")) %></p>
<form action="<%= url %>" method="post">
合同号 <input name="contractnum">
<button name="act" value="doPass">通过</button>
<button name="act" value="doBack">退回</button>
</form>
<p><a href="<%= url %>?act=toMan">出口合同管理</a></p>
</body>
</html>
