<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.utils.Utils, salecontract.SaleContracthBean" %>
<%-- 出口合同管理: 汇总查询(act=search 取 xml, 按 rowSpan 合并单元格), 各操作的入口 --%>
<% String url = request.getContextPath() + "/servlet/t0105"; %>
<html>
<head><title>出口合同管理</title></head>
<body>
<h2>出口合同管理</h2>
<% if ("Y".equals(request.getAttribute("strExistContractnum"))) {
	SaleContracthBean h = (SaleContracthBean) request.getAttribute("saleContracth"); %>
<p id="exist" style="color:red">合同号 <%= Utils.specialChar(h == null ? "" : h.getContractNum()) %> 已存在</p>
<% } %>
<p><a href="<%= url %>?act=toAdd">新增出口合同</a></p>

<form action="<%= url %>" method="post">
合同号 <input name="contractnum"> 客户全称 <input name="gesnam">
<button name="act" value="toUpd">修改</button>
<button name="act" value="doOk">确认</button>
<button name="act" value="doCancel">作废</button>
<button name="act" value="doRecover">恢复</button>
<button name="act" value="doPass">通过</button>
<button name="act" value="doBack">退回</button>
</form>
<form action="<%= url %>" method="post">
<input type="hidden" name="act" value="doprintf">
定制单号 <input name="manunum"> <button>打印定制单</button>
</form>

<h3>出口合同汇总</h3>
<form id="search">
类别 <input name="clsnum" size="8"> 责任人 <input name="stfnum" size="8"> 部门 <input name="dptnum" size="8">
下单日期 <input name="bdate" size="10">-<input name="edate" size="10">
出运日期 <input name="sbdate" size="10">-<input name="sedate" size="10">
<button type="button" onclick="search()">查询</button>
</form>
<table id="grid" border="1" cellspacing="0">
<thead><tr><th>类别名称</th><th>下单日期</th><th>责任人</th><th>跟单人</th><th>客户全称</th><th>客户代码</th><th>出运/发票号</th>
<th>合同号</th><th>交货期</th><th>品牌</th><th>客户货号</th><th>中文名称</th><th>规格型号</th><th>英文名称</th><th>数量</th><th>单价</th>
<th>金额</th><th>运费</th><th>保险费</th><th>其他费用</th><th>合计</th><th>其中应收货款LC</th><th>币别</th><th>利润确认日期</th><th>备注</th>
<th>已结利润(USD)</th><th>参考采购价</th><th>利润(USD)</th></tr></thead>
<tbody></tbody>
</table>
<script>
function search() {
	var body = new URLSearchParams(new FormData(document.getElementById("search")));
	body.append("act", "search");
	fetch("<%= url %>", { method: "POST", body: body }).then(function (r) { return r.text(); }).then(function (text) {
		var rows = new DOMParser().parseFromString(text, "text/xml").getElementsByTagName("row");
		var tbody = document.querySelector("#grid tbody");
		tbody.innerHTML = "";
		var covered = []; // 每列还被上方 rowSpan 覆盖的行数
		for (var i = 0; i < rows.length; i++) {
			var tr = tbody.insertRow();
			var cells = rows[i].getElementsByTagName("cell");
			for (var j = 0; j < cells.length; j++) {
				if (covered[j] > 0) { covered[j]--; continue; }
				var td = tr.insertCell();
				td.textContent = cells[j].textContent;
				var span = cells[j].getAttribute("rowSpan");
				if (span) { td.rowSpan = span; covered[j] = span - 1; }
			}
		}
	});
}
</script>
</body>
</html>
