<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.utils.Utils" %>
<html>
<head><title>无权限</title></head>
<body>
<h3>无权限</h3>
<p>您没有使用模块 <b><%= Utils.specialChar(request.getParameter("mod_id")) %></b> 的权限 (no right to use this module).</p>
</body>
</html>
