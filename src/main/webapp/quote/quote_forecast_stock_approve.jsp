<%@ page contentType="text/html; charset=UTF-8" %>
<% boolean prod = false, approve = true; %>
<%@ include file="/WEB-INF/jspf/quote_forecast_form.jspf" %>
