<%@ page contentType="text/html; charset=UTF-8" %>
<% boolean prod = true, approve = false; %>
<%@ include file="/WEB-INF/jspf/quote_forecast_form.jspf" %>
