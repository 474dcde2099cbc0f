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
CREATE TABLE IF NOT EXISTS tba_goocls (c_clsnum VARCHAR(30) PRIMARY KEY, c_clsnam VARCHAR(60));
CREATE TABLE IF NOT EXISTS tba_goocod (c_goonum VARCHAR(30) PRIMARY KEY, c_clsnum VARCHAR(30));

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
