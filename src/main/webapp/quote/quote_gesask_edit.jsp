<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.utils.Utils, java.net.URLEncoder, java.text.SimpleDateFormat, java.util.Date, java.util.Vector, speerprice.*" %>
<%!
	// 显示的值: v 转义, d 转义且 1900-01-01(无日期)显示为空
	String v(String s) { return Utils.specialChar(s); }
	String d(String s) { return "1900-01-01".equals(s) ? "" : Utils.specialChar(s); }
%>
<%
	// 询价单新增/编辑: 表头, 附件, 明细行; 保存(toAdd), 提交审批(doUpd), 取消(doCancel), 恢复(doRecover)
	QuoteGesAskhData h = (QuoteGesAskhData) request.getAttribute("quoteGeshData");
	QuoteGesAskdBean lines = (QuoteGesAskdBean) request.getAttribute("quoteGesBean");
	Vector rows = lines == null ? new Vector() : lines.getVector();
	String num = h != null ? h.getQuotgesasknum() : (String) request.getAttribute("quotgesasknum");
	if (num == null) num = request.getParameter("quotgesasknum");
	if (num == null) num = "";
	if (h == null) {
		h = new QuoteGesAskhData();
		h.setAskdate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		h.setStfnum((String) session.getAttribute("stfcod"));
	}
	String status = h.getStatus();
	String statName = "1".equals(status) ? "新建" : "2".equals(status) ? "已提交" : "4".equals(status) ? "已取消" : "未保存";
	String toAddresult = (String) request.getAttribute("toAddresult");
	String doUpdresult = (String) request.getAttribute("doUpdresult");
	String doCancelresult = (String) request.getAttribute("doCancelresult");
	String[] files = h.getFilename() == null || "".equals(h.getFilename()) ? new String[0] : h.getFilename().split(";");
%>
<html>
<head><title>询价单 <%= v(num) %></title>
<script>
function addRow() {
	var body = document.getElementById("lines");
	var max = 0;
	var seqs = document.getElementsByName("seqno");
	for (var i = 0; i < seqs.length; i++) max = Math.max(max, parseInt(seqs[i].value) || 0);
	var row = document.getElementById("rowtpl").content.firstElementChild.cloneNode(true);
	row.querySelector("input[name=seqno]").value = max + 1;
	body.appendChild(row);
}
</script>
</head>
<body>
<h3>询价单 <%= v(num) %> (<%= statName %>)</h3>
<% if (toAddresult != null) { %><p id="msg"><%= "true".equals(toAddresult) ? "保存成功" : "保存失败" %></p><% } %>
<% if (doUpdresult != null) { %><p id="msg"><%= "true".equals(doUpdresult) ? "已提交审批" : "提交失败" %></p><% } %>
<% if (doCancelresult != null) { %><p id="msg"><%= "true".equals(doCancelresult) ? "已取消" : "取消失败" %></p><% } %>
<form method="post" action="quotegesask">
<input type="hidden" name="quotgesasknum" value="<%= v(num) %>">
<input type="hidden" name="filename" value="<%= v(h.getFilename()) %>">
<table>
<tr><td>询价日期</td><td><input name="askdate" value="<%= d(h.getAskdate()) %>"></td>
	<td>业务员</td><td><input name="opername" value="<%= v(h.getOpername()) %>"></td>
	<td>业务员职员号</td><td><input name="stfnum" value="<%= v(h.getStfnum()) %>"></td></tr>
<tr><td>供应商名称</td><td><input name="gesnam" value="<%= v(h.getGesnam()) %>"></td>
	<td>供应商编号</td><td><input name="gesnum" value="<%= v(h.getGesnum()) %>"></td>
	<td>供应商等级</td><td><input name="geslev" value="<%= v(h.getGeslev()) %>"></td></tr>
<tr><td>联系人</td><td><input name="conman" value="<%= h.getConman() %>"></td>
	<td>价格条款</td><td><input name="priceterms" value="<%= v(h.getPriceterms()) %>"></td>
	<td>价格条款说明</td><td><input name="priceterms2" value="<%= h.getPriceterms2() %>"></td></tr>
<tr><td>付款方式</td><td><input name="paymode" value="<%= v(h.getPaymode()) %>"></td>
	<td>付款条款</td><td><input name="payterms" value="<%= h.getPayterms() %>"></td>
	<td>币种</td><td><input name="cursys" value="<%= v(h.getCursys()) %>"></td></tr>
<tr><td>到货日期</td><td><input name="consdate" value="<%= d(h.getConsdate()) %>"></td>
	<td>有效日期</td><td><input name="usefuldate" value="<%= d(h.getUsefuldate()) %>"></td>
	<td>备注</td><td><input name="remark" value="<%= h.getRemark() %>"></td></tr>
</table>
<p>附件:
<% for (int i = 0; i < files.length; i++) { %>
	<%= v(files[i]) %> <a href="quotegesask?act=deleteFile&quotgesasknum=<%= URLEncoder.encode(num, "UTF-8") %>&filename=<%= URLEncoder.encode(files[i], "UTF-8") %>">删除</a>
<% } %>
</p>
<table border="1">
<thead><tr><th>行号</th><th>商品编号</th><th>供应商商品编号</th><th>品名</th><th>英文品名</th><th>规格</th><th>包装单位</th><th>包装规格</th>
	<th>单位</th><th>件数</th><th>数量</th><th>图片</th><th>备注</th><th>报价类型</th><th>长</th><th>宽</th><th>高</th><th>体积</th>
	<th>毛重</th><th>净重</th><th>重量单位</th><th>MOQ</th><th></th></tr></thead>
<tbody id="lines">
<%
	if (rows.size() == 0) {
		QuoteGesAskdData blank = new QuoteGesAskdData();
		blank.setSeqno("1");
		rows.add(blank);
	}
	for (int i = 0; i < rows.size(); i++) {
		QuoteGesAskdData r = (QuoteGesAskdData) rows.get(i);
%>
<tr><td><input name="seqno" size="3" value="<%= v(r.getSeqno()) %>"></td><td><input name="goonum" value="<%= r.getGoonum() %>"></td>
	<td><input name="gesgoonum" value="<%= r.getGesgoonum() %>"></td><td><input name="gooname" value="<%= r.getGooname() %>"></td>
	<td><input name="gooengname" value="<%= r.getGooengnam() %>"></td><td><input name="standard" value="<%= r.getStandard() %>"></td>
	<td><input name="packunit" size="5" value="<%= r.getPackunit() %>"></td><td><input name="packsize" size="8" value="<%= v(r.getPacksize()) %>"></td>
	<td><input name="unit" size="4" value="<%= r.getUnit() %>"></td><td><input name="pcs" size="5" value="<%= v(r.getPcs()) %>"></td>
	<td><input name="qty" size="8" value="<%= v(r.getQty()) %>"></td><td><input name="pic" value="<%= v(r.getPic()) %>"></td>
	<td><input name="remark2" value="<%= r.getRemark() %>"></td>
	<td><select name="asktype"><option value="S"<%= "S".equals(r.getAsktype()) ? " selected" : "" %>>S 库存</option><option value="P"<%= "P".equals(r.getAsktype()) ? " selected" : "" %>>P 生产采购</option></select></td>
	<td><input name="long1" size="5" value="<%= v(r.getLong1()) %>"></td><td><input name="width" size="5" value="<%= v(r.getWidth()) %>"></td>
	<td><input name="high" size="5" value="<%= v(r.getHigh()) %>"></td><td><input name="lcubage" size="6" value="<%= v(r.getCubage()) %>"></td>
	<td><input name="lgrossweight" size="6" value="<%= v(r.getGrossweight()) %>"></td><td><input name="lnetweight" size="6" value="<%= v(r.getNetweight()) %>"></td>
	<td><input name="lweightunit" size="4" value="<%= r.getWeightunit() %>"></td><td><input name="moq" size="5" value="<%= v(r.getMoq()) %>"></td>
	<td><button type="button" onclick="this.parentNode.parentNode.remove()">删除行</button></td></tr>
<% } %>
</tbody>
</table>
<template id="rowtpl"><tr><td><input name="seqno" size="3"></td><td><input name="goonum"></td><td><input name="gesgoonum"></td><td><input name="gooname"></td>
	<td><input name="gooengname"></td><td><input name="standard"></td><td><input name="packunit" size="5"></td><td><input name="packsize" size="8"></td>
	<td><input name="unit" size="4"></td><td><input name="pcs" size="5"></td><td><input name="qty" size="8"></td><td><input name="pic"></td><td><input name="remark2"></td>
	<td><select name="asktype"><option value="S">S 库存</option><option value="P">P 生产采购</option></select></td>
	<td><input name="long1" size="5"></td><td><input name="width" size="5"></td><td><input name="high" size="5"></td><td><input name="lcubage" size="6"></td>
	<td><input name="lgrossweight" size="6"></td><td><input name="lnetweight" size="6"></td><td><input name="lweightunit" size="4"></td><td><input name="moq" size="5"></td>
	<td><button type="button" onclick="this.parentNode.parentNode.remove()">删除行</button></td></tr></template>
<p><button type="button" onclick="addRow()">增加行</button></p>
<p>
	<button type="submit" name="act" value="toAdd">保存</button>
	<button type="submit" name="act" value="doUpd">提交审批(保存明细)</button>
	<button type="submit" name="act" value="doCancel">取消询价单</button>
	<button type="submit" name="act" value="doRecover">恢复</button>
	<a href="quotegesask?act=toMan">返回列表</a>
</p>
</form>
</body>
</html>
