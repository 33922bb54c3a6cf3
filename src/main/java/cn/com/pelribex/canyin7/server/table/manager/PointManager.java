/*
 * Keeps local table (point) records in step with the server and reads them back for the table
 * screens. syncServerTime fetches the server response, rewrites every point's state in the
 * DatabaseHelper given to the constructor, and reports the server time or the error through the
 * PointSyncCallback. The query methods build SQL whose WHERE clause is made of caller-supplied
 * condition fragments such as "1=1". getColumnCount sizes the grid from the screen's short side.
 */
package cn.com.pelribex.canyin7.server.table.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.util.Log;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.HttpParams2;
import cn.com.pelribex.canyin7.server.table.model.TableItem;
import cn.com.pelribex.canyin7.utils.ScreenMetrics;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PointManager {

    private PointSyncCallback callback;
    private DatabaseHelper db;
    private AppSession config;

    public PointManager(PointSyncCallback callback, DatabaseHelper db) {
        this.callback = callback;
        this.db = db;
        config = TCSLApplication.getInstance().getAppConfig();
    }

    /**
     * Returns the largest n from 4 to 6 for which w/n exceeds 150 dp, else 3; since w/3 >= w/4 >=
     * w/5, the min comparisons always pass. Example: w = 800 gives a3 = 116, a4 = 50, a5 = 10 and
     * a6 = -17, so 5 columns; w = 360 gives a3 = -30 and stays at 3.
     */
    public int getColumnCount() {
        int col = 3;
        ScreenMetrics metrics = ScreenMetrics.getInstance();
        int w = metrics.pxToDp(ScreenMetrics.getInstance().getShortSide());
        int a3 = w / 3 - 150;
        if (a3 >= 0) {
            int a4 = w / 4 - 150;
            if (a4 > 0) {
                int a5 = w / 5 - 150;
                if (a5 > 0) {
                    int a6 = w / 6 - 150;
                    if (a6 > 0) {
                        if (a3 >= a4) {
                            col = 4;
                        }
                        int min = Math.min(a3, a4);
                        if (min >= a5) {
                            col = 5;
                        }
                        if (Math.min(min, a5) >= a6) {
                            col = 6;
                        }
                    } else {
                        if (a3 >= a4) {
                            col = 4;
                        }
                        if (Math.min(a3, a4) >= a5) {
                            col = 5;
                        }
                    }
                } else {
                    if (a3 >= a4) {
                        col = 4;
                    }
                }
            }
        }
        return col;
    }

    public void syncServerTime(Context context, AppSession config, Handler handler) {
		final HttpParams2 param = new HttpParams2();
		ServiceClient client = new ServiceClient(param, config, handler);
		client.doRequest(context, new ServiceClient.ResponseListener() {
			@Override
			public void onSuccess(Element root) {
                String xml = XmlUtils.elementToString(root);
                Log.e(PointManager.class.getName(), xml);
                // Point states are rewritten before the time is reported, so the callback sees the
                // updated rows.
                updatePointStates(xml);
                // Stays null if the SystemDatetime element is absent or unreadable, and
                // onTimeSynced then receives null.
                String datetime = null;
                try {
                    Node timeNode = root.getElementsByTagName("SystemDatetime").item(0);
                    if (timeNode != null) {
                        datetime = timeNode.getTextContent();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onTimeSynced(datetime);
			}

			@Override
			public void onError(boolean retry, Element root, IOException e) {
				// When retry is true the failure is reported with an empty tip; otherwise the
				// server's Msg text is used.
				String tip = "";
				if(! retry) {
					tip = root.getElementsByTagName("Msg").item(0).getTextContent();
				}
                callback.onSyncFailed(tip);
			}
		});
	}

	private void updatePointStates(String xml) {
		ArrayList<String> sqlList = new ArrayList<String>();
        Document document = XmlUtils.parseXml(xml);
        Element root = document.getDocumentElement();
        NodeList nodeList = root.getElementsByTagName("PointList").item(0).getChildNodes();
        // Marks every point 9 first; points missing from PointList keep that value, and
        // queryPoints then hides them because it excludes state 9.
        sqlList.add("UPDATE  [TCB_Point] SET iCurrStateFlg=9 ");
		for (int i=0; i<nodeList.getLength(); i++) {
            Element node = (Element)nodeList.item(i);
			String sql;
			// Servers below version 8 send only the state; from 8 on, LastTotal and PeopleQty are
			// stored too. Each value is quoted by sqlEscapeString, and rows match on cCode.
			if (config.getServerVersion() < 8) {
				sql = "UPDATE  [TCB_Point] SET   iCurrStateFlg="
						+ DatabaseUtils.sqlEscapeString(node.getAttribute("CurrStateFlg")) + " WHERE "
						+ "cCode=" + DatabaseUtils.sqlEscapeString(node.getAttribute("Code"));
			} else {
				sql = "UPDATE  [TCB_Point] SET  " + " iCurrStateFlg="
						+ DatabaseUtils.sqlEscapeString(node.getAttribute("CurrStateFlg")) + ", "
						+ "LastTotal="+ DatabaseUtils.sqlEscapeString(node.getAttribute("LastTotal")) + ", "
						+ "PeopleQty=" + DatabaseUtils.sqlEscapeString(node.getAttribute("PeopleQty"))
						+ " WHERE cCode="
						+ DatabaseUtils.sqlEscapeString(node.getAttribute("Code"));
			}
			sqlList.add(sql);
		}
		// The reset and all per-point updates go to the database as one batch, reset first.
		db.executeSqlBatch(sqlList);
	}

	/**
	 * Appends to the caller's list without clearing it: first the all-areas entry, then one map
	 * per TCB_Area row, built from columns 1 and 2.
	 */
	public void loadAreaList(ArrayList<HashMap<String, Object>> data) {
		HashMap<String, Object> m;
        m = new HashMap<String, Object>();
		String sql = "SELECT 0 as _id,cAreaID,cName FROM [TCB_Area] ";
		Cursor c = db.query(sql, null);
		m.put("cAreaID", "1=1");
		m.put("cName", "全部");// 全部区域查询值为 "1=1"
		data.add(m);
		try {
			while (c.moveToNext()) {
                m = new HashMap<String, Object>();
                m.put("cAreaID", c.getString(1));
				m.put("cName", c.getString(2));
				data.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
	}

	/**
	 * areaCode and state are SQL condition fragments placed directly into the WHERE clause, such
	 * as "1=1" for all areas; rows come back ordered by cCode.
	 */
	public List<TableItem> queryPoints(String areaCode, String state) {
		List<TableItem> list = new ArrayList<>();
		String sql;
		// People count and last total are selected only from server version 8 on, and only when
		// the session shows them per table.
		if (config.getServerVersion() >= 8 && config.isShowTablePeo()) {
			 sql = "SELECT cCode as _id,cName as _Name,PeopleQty as peo,LastTotal as money,iCurrStateFlg AS _State FROM [TCB_Point] where "+ areaCode + " and "
				+ state+" and iCurrStateFlg!=9 order by cCode";
		} else {
			 sql = "SELECT cCode as _id,cName as _Name,iCurrStateFlg AS _State FROM [TCB_Point] where "+ areaCode + " and "
				+ state+" and iCurrStateFlg!=9 order by cCode";
		}
		Cursor c = db.query(sql, null);
		try {
		while (c.moveToNext()) {
			TableItem item = new TableItem();
			item.setCode(c.getString(c.getColumnIndex("_id")));
			item.setName(c.getString(c.getColumnIndex("_Name")));
			item.setState(Integer.parseInt(c.getString(c.getColumnIndex("_State"))));
			// The other query has no peo or money column, so getColumnIndexOrThrow throws
			// IllegalArgumentException and sort and rate fall back to 0.
			try {
				item.setSort(c.getInt(c.getColumnIndexOrThrow("peo")));
				item.setRate(c.getDouble(c.getColumnIndexOrThrow("money")));
			} catch (IllegalArgumentException e) {
				item.setSort(0);
				item.setRate(0D);
			}
			list.add(item);
		}
		} finally {
			c.close();
		}
		return list;
	}

	// 查询桌台数量
	public String countPoints(String areaCode, String state) {
		// Returns the first row's count as a string, or an empty string if no row is read or the
		// query fails; points in state 9 are counted too.
		String no = "";
        String sql = "SELECT Count(*) FROM TCB_Point WHERE "+ areaCode + " AND " + state;
		Cursor c = db.query(sql, null);
		try {
			while (c.moveToNext()) {
				no = c.getString(0);
				break;
			}
		} catch (Exception e) {
		} finally {
			c.close();
		}
		return no;
	}

	// 查询桌台名称
	public ArrayList<String> queryPointNames(Context context, AppSession config, String area, String state) {
        // Reads from the separate manage database obtained through the config parameter, which
        // shadows the field.
        DatabaseHelper manageDb = config.getManageDb(context);
		String sql;
        ArrayList<String> tables = new ArrayList<>();
		// With seat management only Flag 1 rows are listed; otherwise rows with Flag 0 or 1.
		if (config.isSeatManage()) {
			sql = "SELECT cCode as _id,cName, Flag  FROM Point_Table where Flag in (1) and " + area
					+ " and " + state + " order by cCode";
		} else {
			sql = "SELECT cCode as _id,cName, Flag  FROM Point_Table where Flag in (0,1) and " + area
					+ " and " + state + " order by cCode";
		}
        Cursor c = manageDb.query(sql, null);
		try {
			while (c.moveToNext()) {
                // Each entry is "code-name"; cCode A01 with cName Hall gives "A01-Hall".
                tables.add(c.getString(0) + "-" + c.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
        return tables;
    }
    
    // 释放资源
    public void close() {
		// A failure while closing is printed and not rethrown.
		if(db != null) {
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
