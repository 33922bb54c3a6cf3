-- TCSLManage.db: the waiter's own table choice (build/aapt.sh turns it into the asset TCSLManage.db).
-- Point_Area and Point are copies of TCSLData's TCB_Area and TCB_Point; Point_Select holds the chosen tables.
BEGIN;
CREATE TABLE Point_Area (cAreaID TEXT, cName TEXT);
-- this database gets no table states; iCurrStateFlg keeps its default 1 (free)
CREATE TABLE Point (cCode TEXT, cName TEXT, cAreaID TEXT, cPointID TEXT, iCurrStateFlg INTEGER DEFAULT 1);
CREATE TABLE Point_Select (cCode TEXT, cPointID TEXT);
-- Flag: 1 chosen, 0 not
CREATE VIEW Point_Table AS SELECT p.cCode, p.cName, p.cAreaID, p.cPointID, p.iCurrStateFlg,
  EXISTS (SELECT 1 FROM Point_Select s WHERE s.cCode = p.cCode) AS Flag FROM Point p;
INSERT INTO Point_Area VALUES ('01', '大厅'), ('02', '包间');
INSERT INTO Point (cCode, cName, cAreaID, cPointID) VALUES ('101', '大厅1号', '01', '1'), ('102', '大厅2号', '01', '2'),
  ('103', '大厅3号', '01', '3'), ('104', '大厅4号', '01', '4'), ('201', '牡丹厅', '02', '5'), ('202', '玫瑰厅', '02', '6'),
  ('203', '兰花厅', '02', '7');
COMMIT;
