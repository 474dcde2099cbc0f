<%@ page contentType="text/html; charset=UTF-8" %>
<%-- 出口合同添加页: act=doAdd --%>
<html>
<head><title>新增出口合同</title></head>
<body>
<h2>新增出口合同</h2>
<form action="<%= request.getContextPath() %>/servlet/t0105" method="post">
<input type="hidden" name="act" value="doAdd">
<%@ include file="/WEB-INF/jspf/a0308_form.jspf" %>
<button>保存</button>
</form>
</body>
</html>
