-- TCSLData.db3: the menu archive the app reads (build/aapt.sh turns it into the asset TCSLData.db3.0.rz).
-- Schema as the app's SQL uses it; a small seed menu. Ids made by max()+1 are INTEGER.
BEGIN;
CREATE TABLE DBVersion (MobileVersion INTEGER);
CREATE TABLE DBI_Corp (cCorpName TEXT, cAddress TEXT);
CREATE TABLE TCB_Area (cAreaID TEXT, cName TEXT);
-- iCurrStateFlg: 1 free, 2 occupied, 3 paying, 4 ordered, 5 locked, 6 prepaid, 9 hidden
CREATE TABLE TCB_Point (cPointID TEXT, cCode TEXT, cName TEXT, cAreaID TEXT, iCurrStateFlg INTEGER DEFAULT 1,
  PeopleQty INTEGER DEFAULT 0, LastTotal REAL DEFAULT 0);
CREATE TABLE TCB_ItemClass (cItemClasID TEXT, cCode TEXT, cName TEXT, iLevel INTEGER DEFAULT 1, cPItemClasID TEXT DEFAULT '0');
CREATE TABLE TCB_Item (cItemID TEXT, cCode TEXT, cName TEXT, cKeyWD TEXT, cUnitName TEXT, cItemClasID TEXT,
  mStdPr REAL DEFAULT 0, iSetMealFlg INTEGER DEFAULT 0, iSetMealPrType INTEGER DEFAULT 0, iCurPrFlg INTEGER DEFAULT 0,
  iNewFlg INTEGER DEFAULT 0, iRecmdFlg INTEGER DEFAULT 0, iPromPrFlg INTEGER DEFAULT 0, iSelloutFlg INTEGER DEFAULT 0,
  iStopFlg INTEGER DEFAULT 1, iSaleLimitFlg INTEGER DEFAULT 0, iTempItemFlg INTEGER DEFAULT 0, mCurrSaleQty REAL DEFAULT 0,
  iMutiSizeFlg INTEGER DEFAULT 0, barcode TEXT DEFAULT '', iOrder INTEGER DEFAULT 0);
CREATE TABLE TCB_Size (cSizeID TEXT, cSizeName TEXT);
CREATE TABLE TCB_ItemSize (cItemID TEXT, cSizeID TEXT, mStdPrice REAL, iDefault INTEGER DEFAULT 0,
  iSelloutFlg INTEGER DEFAULT 0, iSaleLimitFlg INTEGER DEFAULT 0, mCurrSaleQty REAL DEFAULT 0);
CREATE TABLE TCB_PkgGroup (cPkgID TEXT, cPkgClsID TEXT, cPkgClsName TEXT, mMinQty REAL, mMaxQty REAL);
CREATE TABLE TCB_PkgItem (cPkgID TEXT, cPkgClsID TEXT, cItemID TEXT, cItemSizeID TEXT DEFAULT '-1', iRequired INTEGER DEFAULT 0,
  mDefQty REAL DEFAULT 0, mAddPrice REAL DEFAULT 0, iAddPriceByQty INTEGER DEFAULT 0, mMaxLimitedQty REAL DEFAULT 0);
-- make methods: iItemMMFlg 0 = common (cParentID is a tcb_moclass id), 1 = the dish cParentID's own;
-- iChgMode 1 charges mMakeFee (per quantity when iRelateQtyFlg = 1)
CREATE TABLE tcb_moclass (cMOClsID TEXT, cName TEXT);
CREATE TABLE TCB_MO (cMOID TEXT, cCode TEXT, cName TEXT, cKeyWD TEXT, iChgMode INTEGER DEFAULT 0, mMakeFee REAL DEFAULT 0,
  iRelateQtyFlg INTEGER DEFAULT 0, iItemMMFlg INTEGER DEFAULT 0, cParentID TEXT, boxId TEXT DEFAULT '');
-- iType 20: make method cCol2 offered for dish cCol1
CREATE TABLE TCC_CfgStore (iType INTEGER, cCol1 TEXT, cCol2 TEXT);
CREATE TABLE TCB_ServeWay (cCode TEXT, cName TEXT);
CREATE TABLE TCB_CancelReason (cCode TEXT, cName TEXT);
CREATE TABLE TCB_FreeReason (cCode TEXT, cName TEXT);
CREATE TABLE TCB_FullBillRemark (cCode TEXT, cRemark TEXT);
-- cPayWayTypeID: 501 cash, 502 bank card, 506 coupon, 507 online (iO2OPayMode 1 choose, 2 show code, 3 scan), 508 member card, 511 other
CREATE TABLE TCB_PayWay_ALL (cPayWayID TEXT, cPayWayName TEXT, cPayWayTypeID TEXT, iO2OPayMode INTEGER DEFAULT 0,
  mTicketMoney REAL DEFAULT 0, iSNo INTEGER, iViewFlg INTEGER DEFAULT 1);
CREATE TABLE TCB_PayWaySub (cSubPayWayID TEXT, cSubPayWayName TEXT, cPayWayTypeID TEXT);
-- the pay ways of the older online-pay list (Mob_Pay_List): the online ones but the type-6 device's own 20 and 21
CREATE VIEW TCB_PayWay AS SELECT cPayWayID, cPayWayName FROM TCB_PayWay_ALL WHERE cPayWayTypeID = '507'
  AND cPayWayID NOT IN ('20', '21');
CREATE TABLE TCB_PlanItemDisc (cPlanID TEXT, cName TEXT, iUseDateFlg INTEGER DEFAULT 0, dtBeginDate TEXT, dtEndDate TEXT);
-- work tables (the app fills them)
CREATE TABLE TCB_Order (cOrderNO TEXT, cPointCode TEXT, cPointName TEXT, iLockFlg INTEGER DEFAULT 0, cRemark TEXT DEFAULT '');
-- iSetMealFlg: 0 dish, 1 set meal, 2 set meal line
CREATE TABLE TCB_SOLDItem (cSOLDID INTEGER, iSno INTEGER DEFAULT 0, cItemID TEXT, cName TEXT, cCode TEXT, cUnitName TEXT,
  cItemClasID TEXT, cItemClasName TEXT DEFAULT '', iSetMealFlg INTEGER DEFAULT 0, iSetMealPrType INTEGER DEFAULT 0,
  mStdPr REAL DEFAULT 0, mQty REAL DEFAULT 0, msQty REAL DEFAULT 0, mQty_1 REAL DEFAULT 0, msQty_1 REAL DEFAULT 0,
  iChangeFlg INTEGER DEFAULT 0, cReplacedItemCode TEXT DEFAULT '', cSetMealCode TEXT DEFAULT '', cSetMealDTID TEXT DEFAULT '',
  iOpreFlg INTEGER DEFAULT 0, cPointCode TEXT, cOrderNO TEXT, iHalf INTEGER DEFAULT 0, mMinAddCnt REAL DEFAULT 0,
  cSizeID TEXT DEFAULT '-1', cSizeName TEXT DEFAULT '');
-- iType: 2 make method (cID '0' = typed remark), 3 serve way
CREATE TABLE TCB_SOLDItemDetails (cSOLDDetailsID INTEGER, cSOLDID INTEGER, cID TEXT, iType INTEGER, cName TEXT, cCode TEXT,
  mPrice REAL DEFAULT 0, boxId TEXT DEFAULT '', boxQty REAL DEFAULT 0);
CREATE TABLE Online_RV (cRvID TEXT, cPointName TEXT, cPointID TEXT, iPeopQty INTEGER, cPhone TEXT, cRvMan TEXT, dtRvTime TEXT,
  cRvNo TEXT, iRvState INTEGER DEFAULT 0, cRemark TEXT DEFAULT '', iType INTEGER, BarCode TEXT DEFAULT '');
CREATE TABLE Online_RVItem (iRVItemID INTEGER, iSno INTEGER DEFAULT 0, cRVID TEXT, cItemID TEXT, cItemName TEXT, cItemCode TEXT,
  cUnitName TEXT, mStdPr REAL DEFAULT 0, cItemClasID TEXT, cItemClasName TEXT DEFAULT '', mQty REAL DEFAULT 0,
  msQty REAL DEFAULT 0, cSizeID TEXT DEFAULT '-1', cSizeName TEXT DEFAULT '', iSMItemFlg INTEGER DEFAULT 0);
CREATE TABLE Online_RVItemDetails (iRVItemDetailsID INTEGER, iRVItemID INTEGER, cID TEXT, cName TEXT, cCode TEXT, iType INTEGER,
  mPrice REAL DEFAULT 0);

CREATE VIEW ItemView AS SELECT i.*, c.cName AS cItemClasName
  FROM TCB_Item i LEFT JOIN TCB_ItemClass c ON c.cItemClasID = i.cItemClasID;
CREATE VIEW ItemSizeView AS SELECT s.cItemID, s.cSizeID, z.cSizeName, s.iDefault, s.mStdPrice, s.iSelloutFlg, s.iSaleLimitFlg, s.mCurrSaleQty
  FROM TCB_ItemSize s JOIN TCB_Size z ON z.cSizeID = s.cSizeID;
CREATE VIEW PackageGroupView AS SELECT cPkgID, cPkgClsID, cPkgClsName, mMaxQty, mMinQty FROM TCB_PkgGroup;
CREATE VIEW PackageView AS SELECT p.cPkgID, p.cPkgClsID, p.cItemID, i.cName AS cItemName, i.cCode AS cItemCode, p.cItemSizeID,
  ifnull(z.cSizeName, '') AS cSizeName, p.iRequired, p.mDefQty, p.mAddPrice, p.iAddPriceByQty, p.mMaxLimitedQty,
  ifnull(s.mStdPrice, i.mStdPr) AS mStdPr, i.iMutiSizeFlg
  FROM TCB_PkgItem p JOIN TCB_Item i ON i.cItemID = p.cItemID
  LEFT JOIN TCB_ItemSize s ON s.cItemID = p.cItemID AND s.cSizeID = p.cItemSizeID LEFT JOIN TCB_Size z ON z.cSizeID = p.cItemSizeID;
-- Flag: 1 booked for today, 2 for a later day, 3 for an earlier day
CREATE VIEW Online_RV_Table_New AS SELECT *, CASE WHEN dtRvTime < date('now', 'localtime') THEN 3
  WHEN dtRvTime < date('now', 'localtime', '+1 day') THEN 1 ELSE 2 END AS Flag FROM Online_RV;

INSERT INTO DBVersion VALUES (1);
INSERT INTO DBI_Corp VALUES ('川味小馆', '示范路88号');
INSERT INTO TCB_Area VALUES ('01', '大厅'), ('02', '包间');
INSERT INTO TCB_Point (cPointID, cCode, cName, cAreaID) VALUES ('1', '101', '大厅1号', '01'), ('2', '102', '大厅2号', '01'),
  ('3', '103', '大厅3号', '01'), ('4', '104', '大厅4号', '01'), ('5', '201', '牡丹厅', '02'), ('6', '202', '玫瑰厅', '02'),
  ('7', '203', '兰花厅', '02');
INSERT INTO TCB_ItemClass (cItemClasID, cCode, cName) VALUES ('01', '01', '热菜'), ('02', '02', '凉菜'), ('03', '03', '主食'),
  ('04', '04', '套餐');
INSERT INTO TCB_Item (cItemID, cCode, cName, cKeyWD, cUnitName, cItemClasID, mStdPr, iSetMealFlg, iMutiSizeFlg, iRecmdFlg, iOrder)
  VALUES ('1001', '1001', '宫保鸡丁', 'GBJD', '份', '01', 38, 0, 0, 1, 1), ('1002', '1002', '水煮鱼', 'SZY', '份', '01', 68, 0, 0, 0, 2),
  ('1003', '1003', '鱼香肉丝', 'YXRS', '份', '01', 32, 0, 0, 0, 3), ('1004', '1004', '拍黄瓜', 'PHG', '份', '02', 12, 0, 0, 0, 4),
  ('1005', '1005', '夫妻肺片', 'FQFP', '份', '02', 28, 0, 0, 0, 5), ('1006', '1006', '米饭', 'MF', '碗', '03', 2, 0, 0, 0, 6),
  ('1007', '1007', '扬州炒饭', 'YZCF', '份', '03', 18, 0, 1, 0, 7), ('1008', '1008', '商务套餐', 'SWTC', '套', '04', 58, 1, 0, 0, 8);
INSERT INTO TCB_Size VALUES ('01', '小份'), ('02', '大份');
INSERT INTO TCB_ItemSize (cItemID, cSizeID, mStdPrice, iDefault) VALUES ('1007', '01', 18, 1), ('1007', '02', 26, 0);
INSERT INTO TCB_PkgGroup VALUES ('1008', '01', '主菜', 1, 2);
INSERT INTO TCB_PkgItem (cPkgID, cPkgClsID, cItemID, iRequired, mDefQty, mAddPrice, mMaxLimitedQty) VALUES
  ('1008', '01', '1001', 1, 1, 0, 2), ('1008', '01', '1003', 0, 1, 0, 2), ('1008', '01', '1002', 0, 1, 10, 1);
INSERT INTO tcb_moclass VALUES ('1', '口味'), ('2', '加工');
INSERT INTO TCB_MO (cMOID, cCode, cName, cKeyWD, iChgMode, mMakeFee, iRelateQtyFlg, iItemMMFlg, cParentID) VALUES
  ('M01', '01', '少辣', 'SL', 0, 0, 0, 0, '1'), ('M02', '02', '不要葱', 'BYC', 0, 0, 0, 0, '1'),
  ('M03', '03', '打包', 'DB', 1, 2, 0, 0, '2'), ('M04', '04', '加蛋', 'JD', 1, 3, 1, 0, '2'),
  ('M11', '11', '微辣', 'WL', 0, 0, 0, 1, '1002'), ('M12', '12', '特辣', 'TL', 0, 0, 0, 1, '1002');
INSERT INTO TCC_CfgStore VALUES (20, '1007', 'M04');
INSERT INTO TCB_ServeWay VALUES ('1', '即起'), ('2', '叫起'), ('3', '加急');
INSERT INTO TCB_CancelReason VALUES ('01', '点错菜'), ('02', '客人不要了'), ('03', '上菜太慢');
INSERT INTO TCB_FreeReason VALUES ('01', '老板请客'), ('02', '上菜慢赠送');
INSERT INTO TCB_FullBillRemark VALUES ('01', '不要香菜'), ('02', '尽快上菜'), ('03', '有老人小孩');
INSERT INTO TCB_PayWay_ALL (cPayWayID, cPayWayName, cPayWayTypeID, iO2OPayMode, mTicketMoney, iSNo) VALUES
  ('01', '现金', '501', 0, 0, 1), ('02', '银行卡', '502', 0, 0, 2), ('03', '代金券', '506', 0, 50, 3),
  ('04', '微信支付', '507', 1, 0, 4), ('05', '会员卡', '508', 0, 0, 5), ('06', '其他', '511', 0, 0, 6),
  ('20', '美团收银', '507', 0, 0, 7), ('21', '美团验券', '507', 0, 0, 8);
INSERT INTO TCB_PayWaySub VALUES ('01', '签单', '511'), ('02', '团购券', '511');
INSERT INTO TCB_PlanItemDisc VALUES ('01', '会员九折', 0, '', '');
COMMIT;
