-- Schema and seed data of the foreign-trade ERP on H2 (MODE=MSSQLServer), applied on every new connection:
-- tables are created if missing, seed rows are inserted only where missing.

-- users and staff (the sign-in stand-in reads ta_usr)
CREATE TABLE IF NOT EXISTS ta_usr (c_usrid VARCHAR(30) PRIMARY KEY, c_stfnum VARCHAR(30), c_cstid VARCHAR(30), c_pagenum INT);
CREATE TABLE IF NOT EXISTS ta_stfcod (c_stfnum VARCHAR(30) PRIMARY KEY, c_stfnam VARCHAR(60), c_dptnum VARCHAR(30));
INSERT INTO ta_usr (c_usrid, c_stfnum, c_cstid, c_pagenum) SELECT 'admin', 'S001', 'T01', 10 WHERE NOT EXISTS (SELECT 1 FROM ta_usr WHERE c_usrid = 'admin');
INSERT INTO ta_stfcod (c_stfnum, c_stfnam) SELECT 'S001', 'Admin' WHERE NOT EXISTS (SELECT 1 FROM ta_stfcod WHERE c_stfnum = 'S001');

-- forwarders and their freight quotes (trade.query.OrderQueryBean)
CREATE TABLE IF NOT EXISTS tba_forwarderinfo (c_compnum VARCHAR(30) PRIMARY KEY, c_compename VARCHAR(100));
CREATE TABLE IF NOT EXISTS tba_shippingprice (c_compnum VARCHAR(30), c_shipport VARCHAR(60), c_aimport VARCHAR(60),
  c_20gpfee DECIMAL(18,2), c_40gpfee DECIMAL(18,2), c_40hqfee DECIMAL(18,2), c_otherfees DECIMAL(18,2), c_usedate DATE,
  c_searoute VARCHAR(60), c_remark VARCHAR(200));

-- goods classes and goods codes
CREATE TABLE IF NOT EXISTS tba_goocls (c_clsnum VARCHAR(30) PRIMARY KEY, c_clsnam VARCHAR(60), c_clsusr VARCHAR(200), c_shareflag CHAR(1));
CREATE TABLE IF NOT EXISTS tba_goocod (c_goonum VARCHAR(30) PRIMARY KEY, c_clsnum VARCHAR(30), c_gooname VARCHAR(100),
  c_standard VARCHAR(100), c_unit VARCHAR(20), c_helpmark VARCHAR(60), c_zybj CHAR(1));

-- stock-in and shipment (trade.query.StockQueryBean); status '2' is a confirmed bill
CREATE TABLE IF NOT EXISTS tbt_instockh (c_instocknum VARCHAR(30) PRIMARY KEY, c_instockdate DATE, c_status VARCHAR(2));
CREATE TABLE IF NOT EXISTS tbt_instockd (c_instocknum VARCHAR(30), c_goonum VARCHAR(30), c_qty DECIMAL(18,2), c_amt DECIMAL(18,2), c_manunum VARCHAR(30));
CREATE TABLE IF NOT EXISTS tbt_shipmenth (c_shipmentnum VARCHAR(30) PRIMARY KEY, c_exportdate DATE, c_status VARCHAR(2),
  c_contractnum VARCHAR(30), c_shipfee DECIMAL(18,2), c_insurefee DECIMAL(18,2), c_otherfee DECIMAL(18,2), c_lcamt DECIMAL(18,2),
  c_cursys VARCHAR(10), c_exchangerate DECIMAL(18,4));
CREATE TABLE IF NOT EXISTS tbt_shipmentd (c_shipmentnum VARCHAR(30), c_goonum VARCHAR(30), c_gooname VARCHAR(100),
  c_gooengname VARCHAR(100), c_qty DECIMAL(18,2), c_amt DECIMAL(18,2), c_standard VARCHAR(100), c_otherqty DECIMAL(18,2),
  c_otherprice DECIMAL(18,4));

-- the in (I) and out (O) records of one goods, by date; orderflag I or O keeps one side, anything else both
CREATE SCHEMA IF NOT EXISTS DBA;
CREATE ALIAS IF NOT EXISTS DBA.p_getstockrecordbygoonum AS $$
java.sql.ResultSet p(java.sql.Connection conn, String goonum, String orderflag) throws java.sql.SQLException {
    java.sql.PreparedStatement ps = conn.prepareStatement(
        "select * from (select 'I' cflag, h.c_instockdate cdate, h.c_instocknum cbillnum, d.c_qty cqty,"
        + " cast(d.c_amt / nullif(d.c_qty, 0) as decimal(18,2)) cprice, d.c_amt camt"
        + " from tbt_instockh h join tbt_instockd d on h.c_instocknum = d.c_instocknum where h.c_status = '2' and d.c_goonum = ?"
        + " union all select 'O', h.c_exportdate, h.c_shipmentnum, d.c_qty,"
        + " cast(d.c_amt / nullif(d.c_qty, 0) as decimal(18,2)), d.c_amt"
        + " from tbt_shipmenth h join tbt_shipmentd d on h.c_shipmentnum = d.c_shipmentnum where h.c_status = '2' and d.c_goonum = ?) r"
        + " where ? not in ('I', 'O') or cflag = ? order by cdate, cbillnum");
    String flag = orderflag == null ? "" : orderflag;
    ps.setString(1, goonum);
    ps.setString(2, goonum);
    ps.setString(3, flag);
    ps.setString(4, flag);
    return ps.executeQuery();
}
$$;

-- material bill setup (matmarset): module rights, permission groups, bill of materials
-- tba_goocls: c_clsusr = staff numbers of the class managers (comma-separated), c_shareflag Y = shared;
-- tba_goocod: c_helpmark = help mark, c_zybj = in use (Y/N)
-- a module granted to a user (c_usrid) or to a permission group (c_grpnum)
CREATE TABLE IF NOT EXISTS tba_modrgt (c_modid VARCHAR(30), c_usrid VARCHAR(30), c_grpnum VARCHAR(30));
CREATE TABLE IF NOT EXISTS tba_matmar (c_fagoonum VARCHAR(30), c_songoonum VARCHAR(30), c_songoonam VARCHAR(100),
  c_ex3 VARCHAR(100), c_sonunit VARCHAR(20), c_faqty DECIMAL(18,2), c_sonqty DECIMAL(18,2), PRIMARY KEY (c_fagoonum, c_songoonum));
INSERT INTO tba_modrgt (c_modid, c_usrid) SELECT 'Matmarset', 'admin' WHERE NOT EXISTS (SELECT 1 FROM tba_modrgt WHERE c_modid = 'Matmarset' AND c_usrid = 'admin');
-- clerk: a second user, without the module Matmarset
INSERT INTO ta_usr (c_usrid, c_stfnum, c_cstid, c_pagenum) SELECT 'clerk', 'S002', 'T01', 10 WHERE NOT EXISTS (SELECT 1 FROM ta_usr WHERE c_usrid = 'clerk');
INSERT INTO ta_stfcod (c_stfnum, c_stfnam) SELECT 'S002', 'Clerk' WHERE NOT EXISTS (SELECT 1 FROM ta_stfcod WHERE c_stfnum = 'S002');
-- goods classes: 0201 finished goods, managed by S001; 0202 materials, shared
INSERT INTO tba_goocls (c_clsnum, c_clsusr, c_shareflag) SELECT '0201', 'S001', 'N' WHERE NOT EXISTS (SELECT 1 FROM tba_goocls WHERE c_clsnum = '0201');
INSERT INTO tba_goocls (c_clsnum, c_clsusr, c_shareflag) SELECT '0202', '', 'Y' WHERE NOT EXISTS (SELECT 1 FROM tba_goocls WHERE c_clsnum = '0202');
INSERT INTO tba_goocod (c_goonum, c_clsnum, c_gooname, c_standard, c_unit, c_helpmark, c_zybj) SELECT 'P001', '0201', '木椅', '45x45x90cm', '把', 'MY', 'Y' WHERE NOT EXISTS (SELECT 1 FROM tba_goocod WHERE c_goonum = 'P001');
INSERT INTO tba_goocod (c_goonum, c_clsnum, c_gooname, c_standard, c_unit, c_helpmark, c_zybj) SELECT 'P002', '0201', '木桌', '120x60x75cm', '张', 'MZ', 'Y' WHERE NOT EXISTS (SELECT 1 FROM tba_goocod WHERE c_goonum = 'P002');
INSERT INTO tba_goocod (c_goonum, c_clsnum, c_gooname, c_standard, c_unit, c_helpmark, c_zybj) SELECT 'M001', '0202', '松木板', '2cm', '平方米', 'SMB', 'Y' WHERE NOT EXISTS (SELECT 1 FROM tba_goocod WHERE c_goonum = 'M001');
INSERT INTO tba_goocod (c_goonum, c_clsnum, c_gooname, c_standard, c_unit, c_helpmark, c_zybj) SELECT 'M002', '0202', '木螺丝', 'M4x30', '个', 'MLS', 'Y' WHERE NOT EXISTS (SELECT 1 FROM tba_goocod WHERE c_goonum = 'M002');
INSERT INTO tba_goocod (c_goonum, c_clsnum, c_gooname, c_standard, c_unit, c_helpmark, c_zybj) SELECT 'M003', '0202', '清漆', '1L', '桶', 'QQ', 'N' WHERE NOT EXISTS (SELECT 1 FROM tba_goocod WHERE c_goonum = 'M003');

-- quote inquiry (quotegesask, quotegesaskapprove): header and lines; c_status '1' new, '2' submitted for approval,
-- '4' cancelled; a date of 1900-01-01 means none. Line c_asktype: 'S' stock, 'P' production purchase;
-- line c_passflag 'Y' once its price forecast is approved (quoteforecastapprove).
CREATE TABLE IF NOT EXISTS tbt_quotegesaskh (c_quotgesasknum VARCHAR(30) PRIMARY KEY, c_askdate DATE, c_opername VARCHAR(60),
  c_stfnum VARCHAR(30), c_gesnam VARCHAR(200), c_gesnum VARCHAR(30), c_conman VARCHAR(200), c_geslev VARCHAR(30),
  c_priceterms VARCHAR(30), c_priceterms2 VARCHAR(500), c_paymode VARCHAR(30), c_payterms VARCHAR(500), c_cursys VARCHAR(10),
  c_status VARCHAR(2), c_filename VARCHAR(2000), c_remark VARCHAR(1000), c_consdate DATE, c_usefuldate DATE,
  c_crtusr VARCHAR(30), c_crtdate TIMESTAMP);
CREATE TABLE IF NOT EXISTS tbt_quotegesaskd (c_quotgesasknum VARCHAR(30), c_seqno INT, c_goonum VARCHAR(100),
  c_gesgoonum VARCHAR(100), c_gooname VARCHAR(200), c_gooengname VARCHAR(200), c_standard VARCHAR(500), c_packunit VARCHAR(60),
  c_packsize VARCHAR(60), c_unit VARCHAR(30), c_pcs INT, c_qty DECIMAL(18,2), c_pic VARCHAR(200), c_remark VARCHAR(1000),
  c_asktype VARCHAR(2), c_long1 DECIMAL(18,2), c_width DECIMAL(18,2), c_high DECIMAL(18,2), c_cubage DECIMAL(18,4),
  c_grossweight DECIMAL(18,2), c_netweight DECIMAL(18,2), c_weightunit VARCHAR(30), c_moq INT, c_passflag VARCHAR(2),
  PRIMARY KEY (c_quotgesasknum, c_seqno));

-- permission groups: the members of a group, users ('U') or sub-groups ('G'); watalltrk sees every inquiry
CREATE TABLE IF NOT EXISTS ta_prmgrpdtl (c_prmgrpnum VARCHAR(30), c_dtltype CHAR(1), c_dtlnum VARCHAR(30),
  PRIMARY KEY (c_prmgrpnum, c_dtltype, c_dtlnum));
INSERT INTO ta_prmgrpdtl (c_prmgrpnum, c_dtltype, c_dtlnum) SELECT 'watalltrk', 'U', 'admin'
  WHERE NOT EXISTS (SELECT 1 FROM ta_prmgrpdtl WHERE c_prmgrpnum = 'watalltrk' AND c_dtltype = 'U' AND c_dtlnum = 'admin');
INSERT INTO ta_prmgrpdtl (c_prmgrpnum, c_dtltype, c_dtlnum) SELECT 'productadmin', 'U', 'admin'
  WHERE NOT EXISTS (SELECT 1 FROM ta_prmgrpdtl WHERE c_prmgrpnum = 'productadmin' AND c_dtltype = 'U' AND c_dtlnum = 'admin');

-- trade flows: the approvers of each step (tache) of a flow, the pending steps of each bill (c_pendingappman a comma
-- list of user ids; c_appstatus null while pending, then 'P' passed or 'B' back/cancelled) and the approvers' records
CREATE TABLE IF NOT EXISTS tbt_tradeflowsetting (c_flowcode VARCHAR(30), c_tacheseqno INT, c_appman VARCHAR(30),
  PRIMARY KEY (c_flowcode, c_tacheseqno, c_appman));
CREATE TABLE IF NOT EXISTS tbt_tradeflowmove (c_flowcode VARCHAR(30), c_billno VARCHAR(30), c_tacheseqno INT,
  c_pendingappman VARCHAR(500), c_appstatus VARCHAR(2), c_appman VARCHAR(30), c_appdate TIMESTAMP);
CREATE TABLE IF NOT EXISTS tbt_tradeflowappinfo (c_flowcode VARCHAR(30), c_billno VARCHAR(30), c_tacheseqno INT,
  c_appman VARCHAR(30), c_appresult VARCHAR(2), c_appdec VARCHAR(500), c_appdate TIMESTAMP);
INSERT INTO tbt_tradeflowsetting (c_flowcode, c_tacheseqno, c_appman) SELECT 'quotegesask', 1, 'admin'
  WHERE NOT EXISTS (SELECT 1 FROM tbt_tradeflowsetting WHERE c_flowcode = 'quotegesask' AND c_tacheseqno = 1 AND c_appman = 'admin');

-- export contract (servlet t0105): contract header (status 0 entered, 1 signed, 2 audited, 9 cancelled; c_laststatus is
-- the status before cancelling), lines, cost calculation, history of each step, receipts of shipments, departments,
-- production orders and system options
CREATE TABLE IF NOT EXISTS tbt_salecontracth (c_contractnum VARCHAR(30) PRIMARY KEY, c_status VARCHAR(2), c_laststatus VARCHAR(2),
  c_gesnum VARCHAR(30), c_subnam VARCHAR(100), c_gesnam VARCHAR(100), c_subdate DATE, c_shipport VARCHAR(60), c_destport VARCHAR(60),
  c_subadd VARCHAR(100), c_paymode VARCHAR(60), c_priceterms VARCHAR(60), c_cursys VARCHAR(10), c_overrate VARCHAR(30), c_shipdate DATE,
  c_commisionrate DECIMAL(18,4), c_discrate DECIMAL(18,4), c_mark VARCHAR(500), c_packterms VARCHAR(500), c_checkterms VARCHAR(500),
  c_inseterms VARCHAR(500), c_tranterms VARCHAR(500), c_payterms VARCHAR(500), c_claimterms VARCHAR(500), c_remark VARCHAR(500),
  c_stfnum VARCHAR(30), c_stfnam VARCHAR(60), c_followman VARCHAR(60), c_ordernum VARCHAR(30), c_ex1 VARCHAR(100), c_ex2 VARCHAR(100),
  c_ex3 VARCHAR(100), c_ex4 VARCHAR(100), c_ex5 VARCHAR(100), c_ex6 VARCHAR(100), c_compnum VARCHAR(30), c_prepayrate DECIMAL(18,4),
  c_frecompnum VARCHAR(30), c_frecompname VARCHAR(100), c_shipfee DECIMAL(18,2), c_insurefee DECIMAL(18,2), c_otherfee DECIMAL(18,2),
  c_quotnum VARCHAR(30), c_opertype VARCHAR(30), c_ex8 VARCHAR(100), c_ex9 VARCHAR(100), c_ex10 VARCHAR(100), c_ex11 VARCHAR(100),
  c_ex12 VARCHAR(100), c_sidemark VARCHAR(500), c_exrate DECIMAL(18,4), c_rmbamt DECIMAL(18,2), c_filename VARCHAR(200),
  c_qualityterms VARCHAR(500), c_consiterms VARCHAR(500), c_exprterms VARCHAR(500), c_customterms1 VARCHAR(500),
  c_customterms2 VARCHAR(500), c_customterms3 VARCHAR(500), c_customterms4 VARCHAR(500), c_customterms5 VARCHAR(500));
CREATE TABLE IF NOT EXISTS tbt_salecontractd (c_contractnum VARCHAR(30), c_seqno INT, c_goonum VARCHAR(30), c_quotnum VARCHAR(30),
  c_pic VARCHAR(200), c_qty DECIMAL(18,2), c_price DECIMAL(18,4), c_amt DECIMAL(18,2));
CREATE TABLE IF NOT EXISTS tbt_salecostcalculator (c_contractnum VARCHAR(30) PRIMARY KEY, c_billno VARCHAR(30),
  c_vataxrate DECIMAL(18,4), c_vataxamt DECIMAL(18,2), c_untreadtaxrate DECIMAL(18,4), c_untreadtaxamt DECIMAL(18,2),
  c_fee1rate DECIMAL(18,4), c_fee1amt DECIMAL(18,2), c_fee2rate DECIMAL(18,4), c_fee2amt DECIMAL(18,2), c_fee3rate DECIMAL(18,4),
  c_fee3amt DECIMAL(18,2), c_fee4rate DECIMAL(18,4), c_fee4amt DECIMAL(18,2), c_otherfeefrate DECIMAL(18,4), c_otherfeefamt DECIMAL(18,2),
  c_allfeefrate DECIMAL(18,4), c_allfeefamt DECIMAL(18,2), c_remarkf VARCHAR(500), c_allcostamt DECIMAL(18,2),
  c_shipfeerate DECIMAL(18,4), c_shipfeeamt DECIMAL(18,2), c_bankfeerate DECIMAL(18,4), c_bankfeeamt DECIMAL(18,2),
  c_insurefeerate DECIMAL(18,4), c_insurefeeamt DECIMAL(18,2), c_commisionrate DECIMAL(18,4), c_commisionamt DECIMAL(18,2),
  c_agiorate DECIMAL(18,4), c_agioamt DECIMAL(18,2), c_otherfeesrate DECIMAL(18,4), c_otherfeesamt DECIMAL(18,2),
  c_allfeesrate DECIMAL(18,4), c_allfeesamt DECIMAL(18,2), c_remarks VARCHAR(500), c_allsellamt DECIMAL(18,2),
  c_exchangerate DECIMAL(18,4), c_gainrate DECIMAL(18,4), c_gainusdamt DECIMAL(18,2), c_gainrmbamt DECIMAL(18,2));
CREATE TABLE IF NOT EXISTS tbt_billcourselist (c_billtype VARCHAR(2), c_coursetype VARCHAR(2), c_billno VARCHAR(30),
  c_operator VARCHAR(30), c_content VARCHAR(200), c_date DATE, c_remark VARCHAR(500));
CREATE TABLE IF NOT EXISTS tbt_gathering (c_billno VARCHAR(30), c_gadate DATE, c_realamt DECIMAL(18,2));
CREATE TABLE IF NOT EXISTS ta_dptcod (c_dptnum VARCHAR(30) PRIMARY KEY, c_dptnam VARCHAR(60));
CREATE TABLE IF NOT EXISTS tbt_manufactureh (c_manunum VARCHAR(30) PRIMARY KEY, c_contractnum VARCHAR(30), c_gesnum VARCHAR(30),
  c_splnum VARCHAR(30), c_dptnum VARCHAR(30), c_followman VARCHAR(60), c_leavedate DATE, c_shipdate DATE, c_operator VARCHAR(30),
  c_billdate DATE, c_status VARCHAR(2), c_billtype VARCHAR(2), c_amt DECIMAL(18,2), c_packing VARCHAR(200), c_remark VARCHAR(500));
CREATE TABLE IF NOT EXISTS tbt_manufactured (c_manunum VARCHAR(30), c_goonum VARCHAR(30), c_standard VARCHAR(100), c_unit VARCHAR(20),
  c_packsize VARCHAR(60), c_packunit VARCHAR(20), c_pcs DECIMAL(18,2), c_qty DECIMAL(18,2), c_price DECIMAL(18,4), c_amt DECIMAL(18,2),
  c_packing VARCHAR(200), c_quality VARCHAR(200), c_remark VARCHAR(500));
-- system options by tenant; c_cstid '' holds the value for every tenant
CREATE TABLE IF NOT EXISTS ta_opt (c_cstid VARCHAR(30), c_optnum VARCHAR(60), c_optval VARCHAR(500));
INSERT INTO ta_opt (c_cstid, c_optnum, c_optval) SELECT '', 'DOCINFFILSYSDFTPTH', 'docinf' WHERE NOT EXISTS (SELECT 1 FROM ta_opt WHERE c_optnum = 'DOCINFFILSYSDFTPTH');

-- stock allotment and stock price confirmation (quotestockallot, quotestockaskprcaffirm): the stock answer to an inquiry
-- line of ask type 'S' (c_oriseqno = tbt_quotegesaskd.c_seqno): stock count and merchant wholesale average price;
-- c_dispstatus '1' stock count given (awaiting confirmation), '2' no stock count, '3' wholesale average price confirmed
CREATE TABLE IF NOT EXISTS tbt_quotestockallot (c_quotgesasknum VARCHAR(30), c_oriseqno INT, c_goonum VARCHAR(100),
  c_stocksftnum DECIMAL(18,2), c_stockprice DECIMAL(18,2), c_dispstatus VARCHAR(2), PRIMARY KEY (c_quotgesasknum, c_oriseqno));

-- production allotment (quoteprodallot) and material analysis (matanalyse): the production (c_asktype 'P') lines of
-- submitted inquiries. tbt_quoteprodallot, by inquiry number and line: c_dispstatus '2' priced (c_stockprice),
-- '3' sent to the analysis document c_stocklistno; a line without a row awaits allotment ('1').
-- tbt_quotematanalyseh: the analysis document, c_stockprice/c_stockamt/c_feeamt our price (intended price, bottom line),
-- amount and fee; c_dispstatus '1' in analysis, '2' priced (the other side's quote meets our bottom line).
-- tbt_quotematanalysed: its lines by the inquiry line's c_seqno, c_quoteprice the other side's quote.
CREATE TABLE IF NOT EXISTS tbt_quoteprodallot (c_quotgesasknum VARCHAR(30), c_oriseqno INT, c_stockprice DECIMAL(18,2),
  c_dispstatus VARCHAR(2), c_stocklistno VARCHAR(30), PRIMARY KEY (c_quotgesasknum, c_oriseqno));
CREATE TABLE IF NOT EXISTS tbt_quotematanalyseh (c_stocklistno VARCHAR(30) PRIMARY KEY, c_quotgesasknum VARCHAR(30),
  c_goonum VARCHAR(100), c_stfcod VARCHAR(30), c_crtdate DATE, c_stockprice DECIMAL(18,2), c_stockamt DECIMAL(18,2),
  c_feeamt DECIMAL(18,2), c_dispstatus VARCHAR(2));
CREATE TABLE IF NOT EXISTS tbt_quotematanalysed (c_stocklistno VARCHAR(30), c_seqno INT, c_goonum VARCHAR(100),
  c_gooname VARCHAR(200), c_standard VARCHAR(500), c_unit VARCHAR(30), c_qty DECIMAL(18,2), c_quoteprice DECIMAL(18,2),
  PRIMARY KEY (c_stocklistno, c_seqno));

-- price forecast (quoteforecast) and its approval (quoteforecastapprove): one forecast per priced inquiry line
-- (c_quotgesasknum, c_oriseqno = tbt_quotegesaskd.c_seqno), numbered c_listno, made when the line's price is settled:
-- a stock line once its wholesale average price is confirmed, a production line once priced in production allotment
-- or in its material analysis document. Rates in percent; c_dispstatus '1' new, '2' submitted for approval, '3' approved.
CREATE TABLE IF NOT EXISTS tbt_quoteforecasth (c_listno INT IDENTITY PRIMARY KEY, c_quotgesasknum VARCHAR(30), c_oriseqno INT,
  c_exrate DECIMAL(18,4), c_drawbackrate DECIMAL(18,4), c_costprfmarg DECIMAL(18,4), c_fobprice DECIMAL(18,2),
  c_proliferate DECIMAL(18,4), c_fobaudprice DECIMAL(18,2), c_audmind VARCHAR(500), c_dispstatus VARCHAR(2));
