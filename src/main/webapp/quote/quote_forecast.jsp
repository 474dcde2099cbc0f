<%@ page contentType="text/html; charset=UTF-8" %>
<% boolean approve = false; %>
<%@ include file="/WEB-INF/jspf/quote_forecast_list.jspf" %>
