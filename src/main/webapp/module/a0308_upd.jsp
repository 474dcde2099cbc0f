<%@ page contentType="text/html; charset=UTF-8" %>
<%-- 出口合同修改页: act=doUpd 保存, act=doAudit 保存并审核 --%>
<html>
<head><title>修改出口合同</title></head>
<body>
<h2>修改出口合同</h2>
<form action="<%= request.getContextPath() %>/servlet/t0105" method="post">
<%@ include file="/WEB-INF/jspf/a0308_form.jspf" %>
<button name="act" value="doUpd">保存</button>
<button name="act" value="doAudit">审核</button>
</form>
</body>
</html>
