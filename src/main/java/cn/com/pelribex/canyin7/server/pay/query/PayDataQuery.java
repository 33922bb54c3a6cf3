/*
 * Reads payment ways and discount plans from local SQLite tables into lists and maps. Each method
 * walks its cursor row by row and swallows any exception thrown while reading. The cursor is
 * closed in finally, so callers get the rows read before a failure instead of an exception.
 * Results depend on AppSession's equipment type, run mode, server version, discount plan ids and
 * server time.
 */
package cn.com.pelribex.canyin7.server.pay.query;

import android.database.Cursor;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.server.pay.bean.ProjectInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class PayDataQuery {

    public static ArrayList<HashMap<String, Object>> queryPayWays(AppSession appSession, DatabaseHelper dbSQLite) {
        HashMap<String, Object> hashMap;
        ArrayList<HashMap<String, Object>> payInfo = new ArrayList<>();
        // Equipment type 6 gets a union: pay way types 501, 508 and 511 tagged tid 0, plus pay
        // ways 20 and 21 tagged tid 1. Sorting tid descending puts 20 and 21 first, then the rest
        // by iSNo. Any other equipment lists types 501, 502, 506, 507, 508 and 511 without ids 20
        // and 21, ordered by iSNo.
        Cursor cursor = dbSQLite.query(appSession.getEquipment() != 6 ? "SELECT cPayWayID as _id,cPayWayName,cPayWayTypeID,iO2OPayMode,mTicketMoney, iSNo FROM [TCB_PayWay_ALL] WHERE  iViewFlg=1 AND cPayWayTypeID IN ('501', '502', '506', '507', '508','511') AND cPayWayID NOT IN ('20','21') ORDER BY iSNo ASC " :
                "SELECT cPayWayID as _id,cPayWayName,cPayWayTypeID,iO2OPayMode,mTicketMoney ,'0' as tid,iSNo FROM [TCB_PayWay_ALL] WHERE  iViewFlg=1 AND cPayWayTypeID IN ('501', '508','511') UNION " +
                        "SELECT cPayWayID as _id,cPayWayName,cPayWayTypeID,iO2OPayMode,mTicketMoney ,'1' as tid ,iSNo FROM [TCB_PayWay_ALL] WHERE  iViewFlg=1 AND cPayWayID IN ('20','21')  ORDER BY tid DESC, iSNo ASC ", null);
        try {
            while (cursor.moveToNext()) {
                hashMap = new HashMap<>();
                hashMap.put("cPayWayID", cursor.getString(cursor.getColumnIndex("_id")));
                hashMap.put("cPayWayName", cursor.getString(cursor.getColumnIndex("cPayWayName")));
                hashMap.put("cPayWayTypeID", cursor.getString(cursor.getColumnIndex("cPayWayTypeID")));
                hashMap.put("iO2OPayMode", cursor.getInt(cursor.getColumnIndex("iO2OPayMode")));
                hashMap.put("mTicketMoney", cursor.getFloat(cursor.getColumnIndex("mTicketMoney")));
                // Rows read from the table are marked fake false, which tells them apart from the
                // copies added below.
                hashMap.put("fake", false);
                payInfo.add(hashMap);
                // With run mode "1" and server version 7 or later, each type 508 row is followed
                // by a copy named "会员卡快速" with fake true. So one member card pay way yields two
                // entries with the same cPayWayID.
                if (hashMap.get("cPayWayTypeID").equals("508") && appSession.getRunMode().equals("1") && appSession.getServerVersion() >= 7) {
                    HashMap<String, Object> hashMapFake = new HashMap<>();
                    hashMapFake.put("cPayWayName", "会员卡快速");
                    hashMapFake.put("cPayWayID", hashMap.get("cPayWayID"));
                    hashMapFake.put("cPayWayTypeID", hashMap.get("cPayWayTypeID"));
                    hashMapFake.put("iO2OPayMode", hashMap.get("iO2OPayMode"));
                    hashMapFake.put("mTicketMoney", hashMap.get("mTicketMoney"));
                    hashMapFake.put("fake", true);
                    payInfo.add(hashMapFake);
                }
            }
        } catch (Exception e) {
        } catch (Throwable e) {
        } finally {
            cursor.close();
        }
        return payInfo;
    }

    public static ArrayList<ProjectInfo> queryProjects(AppSession appSession, DatabaseHelper dbSQLite) {
        ArrayList<ProjectInfo> plans = new ArrayList<>();
        ProjectInfo info;
        // quotes inside the ids are doubled so they stay inside the SQL string literals
        String str = appSession.getDiscPlanId().replace("'", "''").replace(",", "','");
        // Wraps the comma-separated plan ids as a quoted SQL list, so A,B becomes 'A','B'.
        StringBuilder sb = new StringBuilder();
        sb.append("'").append(str).append("'");
        // Listed plans get tid 0 and all others get tid 1. Ordering by tid puts the listed plans
        // first.
        Cursor cursor = dbSQLite.query("SELECT cPlanID,cName,iUseDateFlg,dtBeginDate,dtEndDate,'0' as tid FROM TCB_PlanItemDisc where cPlanID in ( " +
                sb.toString() + " )" +
                "union " +
                "SELECT cPlanID,cName,iUseDateFlg,dtBeginDate,dtEndDate ,'1' as tid FROM TCB_PlanItemDisc where cPlanID not in ( " + sb.toString() + " )" +
                " order by tid asc", null);
        try {
            while (cursor.moveToNext()) {
                // When column 2, iUseDateFlg, is "0", the plan has no date window and is always
                // added.
                if ("0".equals(cursor.getString(2))) {
                    info = new ProjectInfo(cursor.getString(1), false);
                    info.setId(cursor.getString(0));
                    // Column 5 is tid, so only plans named in the discount plan id list are marked
                    // available.
                    if (cursor.getString(5).equals("0")) {
                        info.setAvailable(true);
                    } else {
                        info.setAvailable(false);
                    }
                    plans.add(info);

                } else {
                    // Date-limited plans are kept only when server time falls between the begin
                    // and end dates, inclusive. The string comparison matches time order only if
                    // all three share one fixed-width format.
                    String curTime = appSession.getServerTime().trim();
                    String bDate = cursor.getString(3).trim();
                    String eDate = cursor.getString(4).trim();
                    if (curTime.compareTo(bDate) >= 0 && curTime.compareTo(eDate) <= 0) {
                        info = new ProjectInfo(cursor.getString(1), false);

                        if (cursor.getString(5).equals("0")) {
                            info.setAvailable(true);
                        } else {
                            info.setAvailable(false);
                        }
                        info.setId(cursor.getString(0));
                        plans.add(info);
                    }
                }
            }
        } catch (Throwable e) {
        } finally {
            cursor.close();
        }
        return plans;
    }

    /**
     * Returns a map with queryPayWays' keys except fake, or null when no type 508 pay way is
     * visible. Each row replaces the previous map, so only the last row read survives. Without
     * ORDER BY, SQLite decides which row that is.
     */
    public static HashMap<String, Object> queryMemberCardPayWay(DatabaseHelper dbSQLite) {
        HashMap<String, Object> hashMap = null;
        Cursor cursor = dbSQLite.query("SELECT cPayWayID as _id,cPayWayName,cPayWayTypeID,iO2OPayMode,mTicketMoney, iSNo FROM [TCB_PayWay_ALL] WHERE  iViewFlg=1 AND cPayWayTypeID IN ('508') ", null);
        try {
            while (cursor.moveToNext()) {
                hashMap = new HashMap<>();
                hashMap.put("cPayWayID", cursor.getString(0));
                hashMap.put("cPayWayName", cursor.getString(1));
                hashMap.put("cPayWayTypeID", cursor.getString(2));
                hashMap.put("iO2OPayMode", cursor.getInt(3));
                hashMap.put("mTicketMoney", cursor.getFloat(4));
            }
        } catch (Exception e) {
        } catch (Throwable e) {
        } finally {
            cursor.close();
        }
        return hashMap;
    }

}
