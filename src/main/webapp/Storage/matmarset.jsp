<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="common.utils.Utils" %>
<html>
<head><title>物料清单设置</title>
<script>
var cols = ["songoonum", "songoonam", "ex3", "sonunit", "qty", "faqty", "sonqty"];

// 加一行子物料; values 依次为 cols 的值
function addRow(values) {
	var tr = document.getElementById("bill").insertRow(-1);
	for (var i = 0; i < cols.length; i++) {
		var input = document.createElement("input");
		input.name = cols[i];
		input.size = 12;
		input.value = values ? values[i] : "";
		if (cols[i] == "qty") input.readOnly = true;
		tr.insertCell(-1).appendChild(input);
	}
}

// 取父物料的清单 (act=getDetail)
function loadBill(fagoonum) {
	document.getElementById("fagoonum").value = fagoonum;
	document.getElementById("msg").innerHTML = "";
	var bill = document.getElementById("bill");
	while (bill.rows.length > 1) bill.deleteRow(1);
	var xhr = new XMLHttpRequest();
	xhr.open("GET", "matmarset?act=getDetail&fagoonum=" + encodeURIComponent(fagoonum));
	xhr.onload = function () {
		var rows = new DOMParser().parseFromString(xhr.responseText, "text/xml").getElementsByTagName("row");
		for (var r = 0; r < rows.length; r++) {
			var cells = rows[r].getElementsByTagName("cell"), values = [];
			for (var c = 1; c < cells.length; c++) values.push(cells[c].textContent);
			addRow(values);
		}
	};
	xhr.send();
}

// 保存清单 (act=doadd): 每行 "行id,,子物料编号,名称,规格,单位,数量,父数量,子数量", 行间以换行分隔
function saveBill() {
	var bill = document.getElementById("bill"), lines = [];
	for (var r = 1; r < bill.rows.length; r++) {
		var line = [r, ""], inputs = bill.rows[r].getElementsByTagName("input");
		for (var i = 0; i < inputs.length; i++) line.push(inputs[i].value);
		lines.push(line.join(","));
	}
	var xhr = new XMLHttpRequest();
	xhr.open("POST", "matmarset");
	xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
	xhr.onload = function () {
		document.getElementById("msg").innerHTML = xhr.responseText.trim() == "1" ? "已保存" : "保存失败";
	};
	xhr.send("act=doadd&fagoonum=" + encodeURIComponent(document.getElementById("fagoonum").value)
		+ "&mygrid=" + encodeURIComponent(lines.join("\n")));
}
</script>
</head>
<body>
<h3>物料清单设置</h3>
<textarea id="xmldat" style="display:none"><%= Utils.specialChar((String) request.getAttribute("XMLDAT")) %></textarea>
<form method="post" action="matmarset" target="goods">
<input type="hidden" name="act" value="doMan">
<input type="hidden" name="helpmark" value="">
类别编号 <input type="text" name="root">
类别名称 <input type="text" name="clsnam">
在用 <select name="isUsed"><option value="">全部</option><option value="Y">在用</option><option value="N">停用</option></select>
<input type="submit" value="显示物料">
</form>
<iframe name="goods" src="matmarset?act=doMan&root=&clsnam=&isUsed=&helpmark=" width="100%" height="320"></iframe>
<h4>物料清单</h4>
父物料 <input type="text" id="fagoonum" readonly>
<table border="1" id="bill">
<tr><th>子物料编号</th><th>名称</th><th>规格</th><th>单位</th><th>数量</th><th>父物料数量</th><th>子物料数量</th></tr>
</table>
<input type="button" value="加一行" onclick="addRow()">
<input type="button" value="保存" onclick="saveBill()">
<span id="msg"></span>
</body>
</html>
