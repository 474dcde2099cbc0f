<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.utils.Utils, java.net.URLEncoder, java.util.Vector, speerprice.*" %>
<%!
	// 显示的值: v 转义, d 转义且 1900-01-01(无日期)显示为空
	String v(String s) { return Utils.specialChar(s); }
	String d(String s) { return "1900-01-01".equals(s) ? "" : Utils.specialChar(s); }
%>
<%
	// 询价单审批: 改明细的报价类型(toSave), 通过(checked), 取消(doCancel)
	QuoteGesAskhData h = (QuoteGesAskhData) request.getAttribute("quoteGeshData");
	QuoteGesAskdBean lines = (QuoteGesAskdBean) request.getAttribute("quoteGesBean");
	Vector rows = lines == null ? new Vector() : lines.getVector();
	String num = h != null ? h.getQuotgesasknum() : (String) request.getAttribute("quotgesasknum");
	if (num == null) num = request.getParameter("quotgesasknum");
	if (num == null) num = "";
	if (h == null) h = new QuoteGesAskhData();
	String tacheseqno = (String) request.getAttribute("tacheseqno");
	String saveresult = (String) request.getAttribute("saveresult");
	String[] files = h.getFilename() == null || "".equals(h.getFilename()) ? new String[0] : h.getFilename().split(";");
	String key = "quotgesasknum=" + URLEncoder.encode(num, "UTF-8") + (tacheseqno == null ? "" : "&tacheseqno=" + URLEncoder.encode(tacheseqno, "UTF-8"));
%>
<html>
<head><title>询价单审批 <%= v(num) %></title></head>
<body>
<h3>询价单审批 <%= v(num) %></h3>
<% if (saveresult != null) { %><p id="msg"><%= "true".equals(saveresult) ? "保存成功" : "保存失败" %></p><% } %>
<table>
<tr><td>询价日期</td><td><%= d(h.getAskdate()) %></td><td>业务员</td><td><%= v(h.getOpername()) %> (<%= v(h.getStfnum()) %>)</td></tr>
<tr><td>供应商</td><td><%= v(h.getGesnam()) %> (<%= v(h.getGesnum()) %>) <%= v(h.getGeslev()) %></td><td>联系人</td><td><%= h.getConman() %></td></tr>
<tr><td>价格条款</td><td><%= v(h.getPriceterms()) %> <%= h.getPriceterms2() %></td><td>付款</td><td><%= v(h.getPaymode()) %> <%= h.getPayterms() %></td></tr>
<tr><td>币种</td><td><%= v(h.getCursys()) %></td><td>到货日期 / 有效日期</td><td><%= d(h.getConsdate()) %> / <%= d(h.getUsefuldate()) %></td></tr>
<tr><td>备注</td><td colspan="3"><%= h.getRemark() %></td></tr>
</table>
<p>附件:
<% for (int i = 0; i < files.length; i++) { %>
	<%= v(files[i]) %> <a href="quotegesaskapprove?act=deleteFile&<%= v(key) %>&filename=<%= URLEncoder.encode(files[i], "UTF-8") %>">删除</a>
<% } %>
</p>
<form method="post" action="quotegesaskapprove">
<input type="hidden" name="quotgesasknum" value="<%= v(num) %>">
<% if (tacheseqno != null) { %><input type="hidden" name="tacheseqno" value="<%= v(tacheseqno) %>"><% } %>
<table border="1">
<tr><th>行号</th><th>商品编号</th><th>品名</th><th>英文品名</th><th>规格</th><th>单位</th><th>数量</th><th>MOQ</th><th>备注</th><th>报价类型</th></tr>
<% for (int i = 0; i < rows.size(); i++) {
	QuoteGesAskdData r = (QuoteGesAskdData) rows.get(i);
%>
<tr><td><input type="hidden" name="seqno" value="<%= v(r.getSeqno()) %>"><%= v(r.getSeqno()) %></td>
	<td><input type="hidden" name="goonum" value="<%= r.getGoonum() %>"><%= r.getGoonum() %></td>
	<td><%= r.getGooname() %></td><td><%= r.getGooengnam() %></td><td><%= r.getStandard() %></td><td><%= r.getUnit() %></td>
	<td><%= v(r.getQty()) %></td><td><%= v(r.getMoq()) %></td><td><%= r.getRemark() %></td>
	<td><select name="asktype"><option value="S"<%= "S".equals(r.getAsktype()) ? " selected" : "" %>>S 库存</option><option value="P"<%= "P".equals(r.getAsktype()) ? " selected" : "" %>>P 生产采购</option></select></td></tr>
<% } %>
</table>
<p>
	<button type="submit" name="act" value="toSave">保存报价类型</button>
	<button type="submit" name="act" value="checked">审批通过</button>
	<button type="submit" name="act" value="doCancel">取消单据</button>
	<a href="<%= request.getContextPath() %>/quote/quote_gesask_approve_ideaedit.jsp?<%= v(key) %>">审批...</a>
	<a href="quotegesaskapprove?act=toMan">返回列表</a>
</p>
</form>
</body>
</html>
