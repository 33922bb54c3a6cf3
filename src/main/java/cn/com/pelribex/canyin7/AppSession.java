/*
 * Keeps the app's settings and local databases in one place: nearly every method reads or writes
 * one key of the private "TCSLSetting" SharedPreferences, while getDataDb and getManageDb open the
 * two SQLite files through DatabaseHelper on first use. checkDatabases must run before those files
 * are used. It compares stored version numbers with 3, copies missing or outdated files from the
 * assets on a background thread, and reports back through messageHandler, which calls the
 * InitListener. initDataDb also copies the company name and address from the data database into
 * preferences. resolveDevId derives and caches a 16-character device id from a MAC address, a
 * caller value or a UUID.
 */
package cn.com.pelribex.canyin7;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.server.pay.crm.CrmConfig;
import cn.com.pelribex.canyin7.utils.DeviceId;
import cn.com.pelribex.canyin7.utils.SdkVersion;
import cn.com.pelribex.canyin7.utils.WifiInfoHolder;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AppSession {
	/**
	 * Used for preferences, database paths, assets, package info and toasts for the whole life of
	 * this object.
	 */
	private Context context;
	/**
	 * Set on first use by getDataDb; every call to initDataDb replaces it with a new helper.
	 */
	private DatabaseHelper dataDb = null;
	private DatabaseHelper manageDb = null;

	public AppSession(Context context) {
		this.context = context;
	}

	// ////////////////////////////////////////////////////
	// 操作数据库
	// ////////////////////////////////////////////////////
	/** 获取数据库对象，如不存在则打开数据库一次 */
	public DatabaseHelper getDataDb(Context context) {
		// Only the first call opens the database; once dataDb is set, the context argument is
		// ignored and later calls return the same helper.
		if (dataDb == null) {
			initDataDb(context);
		}
		return dataDb;
	}

	/** 创建数据库访问对象 */
	public void initDataDb(Context context) {
		// Replaces any previous helper, then copies the first row of DBI_Corp into the CorpName
		// and CorpAddress preferences; an empty table leaves the stored values unchanged.
		dataDb = null;
		dataDb = new DatabaseHelper(context, "TCSLData.db3");
		Cursor cursor = dataDb.query("select cCorpName , cAddress from DBI_Corp", null);
		try {
			if (cursor.moveToFirst()) {
				setCorpName(cursor.getString(0));
				setCorpAddress(cursor.getString(1));
			}
		} finally {
			// Closed in finally so the cursor is released even when a setter throws.
			cursor.close();
		}

	}

	/** 获取数据库对象，如不存在则打开数据库一次 */
	public DatabaseHelper getManageDb(Context context) {
		if (manageDb == null) {
			createManageDb(context);
		}
		return manageDb;
	}

	/** 获取数据库对象，如不存在则打开数据库一次 */
	public DatabaseHelper getManageDb() {
		// Without a context argument, the application instance from TCSLApplication opens the
		// database.
		if (manageDb == null) {
			createManageDb(TCSLApplication.getInstance());
		}
		return manageDb;
	}

	/**
	 * 创建数据库访问对象
	 */
	private void createManageDb(Context context) {
		manageDb = null;
		manageDb = new DatabaseHelper(context, "TCSLManage.db");
	}

	public String getCorpName() {
		return getPreferences().getString("CorpName", "");
	}

	public void setCorpName(String corpName) {
		getPreferences().edit().putString("CorpName", corpName).commit();
	}

	public String getCorpAddress() {
		return getPreferences().getString("CorpAddress", "");
	}

	public void setCorpAddress(String corpAddress) {
		getPreferences().edit().putString("CorpAddress", corpAddress).commit();
	}

	// ////////////////////////////////////////////////////
	// 保存设置SharedPreferences
	// ////////////////////////////////////////////////////
	public SharedPreferences getPreferences() {
		// Each getter and setter fetches the preferences again; writes use commit(), which saves
		// synchronously on the calling thread before returning.
		return context.getSharedPreferences("TCSLSetting", Context.MODE_PRIVATE);
	}

	/**
	 * Checks only that the file exists at the app's database path; its content and version are not
	 * inspected.
	 */
	public Boolean hasDatabase(String dbName) {
		File file = new File(context.getDatabasePath(dbName).getAbsolutePath());

		if (!file.exists())
			return false;

		return true;
	}

	/**
	 * Names of the database files the current checkDatabases call has queued for copying; cleared
	 * at the start of every check.
	 */
	private List<String> dbs = new ArrayList<String>();

	/**
	 * Stores the listener for messageHandler, then queues each database whose stored version is
	 * not 3 or whose file is absent. With nothing to copy, the listener runs at once on the
	 * calling thread; otherwise a new thread copies the files and the listener runs later through
	 * the handler. Example: data version 3 with its file present and manage version 1 queues only
	 * TCSLManage.db.
	 */
	public void checkDatabases(InitListener initListener) {
		this.initListener = initListener;
		dbs.clear();
		// 检测数据库,文件不存在，或者版本升级了，需要拷贝数据库
		if (getDataDbVersion() != 3 || !hasDatabase("TCSLData.db3")) {
			// The version is stored before copying; a failed copy clears it again.
			setDataDbVersion(3);
			dbs.add("TCSLData.db3");
		}

		if (getManageDbVersion() != 3 || !hasDatabase("TCSLManage.db")) {
			setManageDbVersion(3);
			dbs.add("TCSLManage.db");
		}

		if (dbs.size() > 0) {
			new Thread(new DbCopyTask(dbs)).start();
		} else if (initListener != null) {
			initListener.onFinished();
		}
	}

	/**
	 * Copies each named database from the assets over its file at the app's database path, one
	 * after another, then posts success or failure to messageHandler.
	 */
	class DbCopyTask implements Runnable {
		List<String> names = new ArrayList<String>();

		public DbCopyTask(List<String> names) {
			// Keeps the same list object as dbs rather than a copy, so the task reads whatever dbs
			// holds while it runs.
			this.names = names;

		}

		@Override
		public void run() {
			File current = null;
			try {
				// 逐个拷贝数据库
				for (int dFn = 0; dFn < names.size(); dFn++) {

					String file = context.getDatabasePath(names.get(dFn)).getAbsolutePath();

					File sfFile = new File(file);
					// current points at the file being written so the catch block can delete a
					// partial copy.
					current = sfFile;
					// The database directory may not exist before the first database is created,
					// so it is made here.
					if (!sfFile.getParentFile().exists())
						sfFile.getParentFile().mkdirs();

					// From here on, a failure leaves the database file missing.
					sfFile.delete();
					OutputStream databaseFile = new FileOutputStream(file);
					// A name without "Data" is copied from the asset TCSLManage.db; names
					// containing it take the else branch.
					if (!names.get(dFn).contains("Data")) {
						InputStream manageFile = context.getAssets().open("TCSLManage.db");
						byte[] buf = new byte[1024];
						int count = 0;
						while ((count = manageFile.read(buf)) > 0) {
							databaseFile.write(buf, 0, count);
						}
						databaseFile.flush();
						manageFile.close();
					} else {
						// The loop runs once, for i = 0, so only the asset "TCSLData.db3.0.rz" is
						// read, and its bytes are written unchanged.
						for (int i = 0; i < 1; i++) {
							InputStream myInput = context.getAssets().open("TCSLData.db3." + i + ".rz");
							byte[] buffer = new byte[1024];
							int length;
							while ((length = myInput.read(buffer)) > 0) {
								databaseFile.write(buffer, 0, length);
							}
							databaseFile.flush();
							myInput.close();
						}
					}
					databaseFile.close();
					// Cleared after a finished copy so that a later failure does not delete a
					// complete file.
					current = null;
				}

				// Sent only after every queued file has been copied.
				messageHandler.sendEmptyMessage(MSG_UPDATE_DATABASE_SUCCESS);
			} catch (Exception ex) {
				// One failure stops the loop; copies finished earlier are kept, and only the file
				// in progress is deleted.
				if (current != null)
					current.delete();
				// The versions were stored before copying: they are cleared, so the next check
				// copies again even where a helper has opened the file meanwhile.
				for (String name : names) {
					if (name.contains("Data"))
						setDataDbVersion(1);
					else
						setManageDbVersion(1);
				}
				// The failure message still reaches the listener, so startup goes on even when a
				// copy fails.
				messageHandler.sendEmptyMessage(MSG_CHECK_DATABASE_FAILED);
				ex.printStackTrace();
			}
		}
	}

	// ////////////////////////////////////////////////////
	// 与本地数据库相关
	// ////////////////////////////////////////////////////
	public void setDataDbVersion(int version) {
		// Stored under "DatabaseVersion"; checkDatabases expects 3, and the reader's default of 1
		// forces a copy on a fresh install.
		getPreferences().edit().putInt("DatabaseVersion", version).commit();
	}

	public int getDataDbVersion() {
		return getPreferences().getInt("DatabaseVersion", 1);
	}

	public void setManageDbVersion(int version) {
		getPreferences().edit().putInt("DatabaseManageVersion", version).commit();
	}

	public int getManageDbVersion() {
		// Defaults to 1 like getDataDbVersion, so the manage database is copied on first start.
		return getPreferences().getInt("DatabaseManageVersion", 1);
	}

	// ////////////////////////////////////////////////////
	// 程序
	// ////////////////////////////////////////////////////
	/**
	 * 应用程序版本名称
	 */
	public String getAppVersionName() {
		// Falls back to the literal text "Null" when the package lookup fails.
		String appVerName = "Null";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("cn.com.pelribex.canyin7", 0);
			appVerName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException ex) {

		}
		return appVerName;
	}

	// ////////////////////////////////////////////////////
	// 服务器信息
	// ////////////////////////////////////////////////////
	public void setServerPorts(String serverPorts) {
		getPreferences().edit().putString("serverPorts", serverPorts).commit();
	}

	public String getServerPorts() {
		return getPreferences().getString("serverPorts", "");
	}

	public String getDevId() {
		return getPreferences().getString("DevID", "");
	}

	/**
	 * Returns the cached DevID when one is stored; otherwise it derives an id, hashes it and
	 * stores it. Below SDK 23 the Wi-Fi MAC address is preferred and bin is the fallback; from 23
	 * on, bin is used directly; if both are empty, a UUID from DeviceId is taken. Example: a SHA-1
	 * hash gives 40 characters, and the first 16 are kept and uppercased.
	 */
	public String resolveDevId(String bin) {
		String devId = getDevId();
		if (TextUtils.isEmpty(devId)) {
			if (SdkVersion.getSdkVersion() < 23) {
				String mac = new WifiInfoHolder(context).getMacAddress();
				devId = TextUtils.isEmpty(mac) ? bin : mac;
			} else {
				devId = bin;
			}

			if (TextUtils.isEmpty(devId))
				devId = DeviceId.getUuid(context);
			// If sha1Hex throws, the unhashed value goes on through the truncation below.
			try {
				devId = sha1Hex(devId);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Values of 16 characters or fewer are only uppercased. An empty result is stored as
			// well, and because getDevId then returns empty, the next call derives the id again.
			if (devId.length() > 16)
				devId = devId.substring(0, 16).toUpperCase();
			else
				devId = devId.toUpperCase();
			setDevId(devId);
		}
		return devId;
	}

	public void setDevId(String devId) {
		getPreferences().edit().putString("DevID", devId).commit();
	}

	public String getServerIp() {
		return getPreferences().getString("serverIP", "");
	}

	public int getTimeout() {
		return getPreferences().getInt("Timeout", 15);
	}

	public String getDevCode() {
		return getPreferences().getString("DevCode", "");
	}

	// ////////////////////////////////////////////////////
	// 点餐信息
	// ////////////////////////////////////////////////////
	public void setServerIp(String serverIp) {
		getPreferences().edit().putString("serverIP", serverIp).commit();
	}

	public void setTimeout(int timeout) {
		getPreferences().edit().putInt("Timeout", timeout).commit();
	}

	public void setDevCode(String devCode) {
		getPreferences().edit().putString("DevCode", devCode).commit();
	}

	public void setTableCode(String tableCode) {
		getPreferences().edit().putString("TableCode", tableCode).commit();
	}

	public String getTableCode() {
		return getPreferences().getString("TableCode", "");
	}

	public void setServerCode(String serverCode) {
		getPreferences().edit().putString("ServerCode", serverCode).commit();
	}

	public String getServerCode() {
		return getPreferences().getString("ServerCode", "");
	}

	public void setTableName(String tableName) {
		getPreferences().edit().putString("TableName", tableName).commit();
	}

	public String getTableName() {
		return getPreferences().getString("TableName", "");
	}

	public void setTableNames(String tableNames) {
		getPreferences().edit().putString("TableNames", tableNames).commit();
	}

	public String getTableNames() {
		return getPreferences().getString("TableNames", "");
	}

	/**
	 * Joins the device code with the current local time as 14 digits, so a code "A1" gives a
	 * 16-character key; keys made by one device within the same second are equal.
	 */
	public String buildDateKey() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		return getDevCode() + f.format(new Date());
	}

	// 菜品显示设置
	// 显示员工
	public boolean isShowEmployee() {
		return getPreferences().getBoolean("ShowYuangong", true);
	}

	/**
	 * Takes a boxed Boolean; putBoolean unboxes it, so passing null throws a NullPointerException.
	 */
	public void setShowEmployee(Boolean showEmployee) {
		getPreferences().edit().putBoolean("ShowYuangong", showEmployee).commit();
	}

	// 默认预结账
	public boolean isBookedChecked() {
		return getPreferences().getBoolean("BookedChecked", true);
	}

	public void setBookedChecked(Boolean bookedChecked) {
		getPreferences().edit().putBoolean("BookedChecked", bookedChecked).commit();
	}

	// 数字键盘
	public boolean isNumKeyBoard() {
		return getPreferences().getBoolean("NumKeyBoard", true);
	}

	public void setNumKeyBoard(Boolean numKeyBoard) {
		getPreferences().edit().putBoolean("NumKeyBoard", numKeyBoard).commit();
	}

	// 自动打开加菜窗口
	public boolean isQuickAddOrder() {
		return getPreferences().getBoolean("QuickAddOrder", true);
	}

	public void setQuickAddOrder(Boolean quickAddOrder) {
		getPreferences().edit().putBoolean("QuickAddOrder", quickAddOrder).commit();
	}

	// 预结操作提示
	@Deprecated
	public boolean isBookedTip() {
		return getPreferences().getBoolean("BookedTip", true);
	}

	public void setShowDialog(Boolean showDialog) {
		getPreferences().edit().putBoolean("ShowDialog", showDialog).commit();
	}

	// 开启加菜功能
	public boolean isAddOrder() {
		return getPreferences().getBoolean("AddOrder", true);
	}

	// 读取买单延时时间
	public String getCountDown() {
		// Kept as a string, so callers parse the number themselves.
		return getPreferences().getString("CountDown", "30");
	}

	public String getLastTime() {
		return getPreferences().getString("LastTime", "");
	}

	// 保存服务器时间差
	public void setTimeDiff(long diff) {
		getPreferences().edit().putLong("timeDiff", diff).commit();
	}

	public String getServerTime() {
		return getPreferences().getString("ServerTime", "");
	}

	// 保存服务器时间
	public void setServerTime(String serverTime) {
		getPreferences().edit().putString("ServerTime", serverTime).commit();
	}

	public String getLastSellOutOpTime() {
		return getPreferences().getString("LastSellOutOpTime", "");
	}

	public String getDbVersion() {
		// DBVersion and DBTime are string keys, separate from the integer DatabaseVersion that
		// checkDatabases uses.
		return getPreferences().getString("DBVersion", "0");
	}

	public void setDbVersion(String version) {
		getPreferences().edit().putString("DBVersion", version).commit();
	}

	public String getDbTime() {
		return getPreferences().getString("DBTime", "0");
	}

	public void setDbTime(String time) {
		getPreferences().edit().putString("DBTime", time).commit();
	}

	public void setEquipment(int equipment) {
		getPreferences().edit().putInt("Equipment", equipment).commit();
	}

	public String getHeziPermission() {
		return getPreferences().getString("HeziPermission", "0");
	}

	public void setHeziPermission(String heziPermission) {
		getPreferences().edit().putString("HeziPermission", heziPermission).commit();
	}

	public int getEquipment() {
		// Writes back the value it has just read, so the first call stores the default 0 under
		// "Equipment".
		int equipment = getPreferences().getInt("Equipment", 0);
		setEquipment(equipment);
		return equipment;
	}

	public String getTimeStamp() {
		return getPreferences().getString("TimeStamp", "");
	}

	public void setTimeStamp(String timeStamp) {
		getPreferences().edit().putString("TimeStamp", timeStamp).commit();
	}

	public String getDiscScale() {
		return getPreferences().getString("DiscScale", "100");
	}

	public void setDiscScale(String discScale) {
		getPreferences().edit().putString("DiscScale", discScale).commit();
	}

	public String getUseMoney() {
		return getPreferences().getString("UseMoney", "0");
	}

	public void setUseMoney(String useMoney) {
		getPreferences().edit().putString("UseMoney", useMoney).commit();
	}

	public boolean isAddOrderPrint() {
		return getPreferences().getBoolean("AddOrderPrint", true);
	}

	public void setAddOrderPrint(Boolean addOrderPrint) {
		getPreferences().edit().putBoolean("AddOrderPrint", addOrderPrint).commit();
	}

	public boolean isExpectOrderPrint() {
		return getPreferences().getBoolean("ExpectOrderPrint", true);
	}

	public void setExpectOrderPrint(Boolean expectOrderPrint) {
		getPreferences().edit().putBoolean("ExpectOrderPrint", expectOrderPrint).commit();
	}

	public int getBillNumPrint() {
		return getPreferences().getInt("BillNumPrint", 1);
	}

	public void setBillNumPrint(int billNumPrint) {
		getPreferences().edit().putInt("BillNumPrint", billNumPrint).commit();
	}

	public String getProgramVersion() {
		return getPreferences().getString("ProgramVersion", "");
	}

	public void setProgramVersion(String programVersion) {
		getPreferences().edit().putString("ProgramVersion", programVersion).commit();
	}

	public String getAppStartTime() {
		return getPreferences().getString("AppStartTime", "");
	}

	public void setAppStartTime(String appStartTime) {
		getPreferences().edit().putString("AppStartTime", appStartTime).commit();
	}

	public boolean isDemoMode() {
		return getPreferences().getBoolean("DemoMode", false);
	}

	public void setDemoMode(Boolean demoMode) {
		getPreferences().edit().putBoolean("DemoMode", demoMode).commit();
	}

	// 开启赠菜
	public void setShowPresent(Boolean showPresent) {
		getPreferences().edit().putBoolean("ShowPresent", showPresent).commit();
	}

	public boolean isShowPresent() {
		return getPreferences().getBoolean("ShowPresent", false);
	}

	public String getHeziMerchantNum() {
		return getPreferences().getString("HeziMerchantNum", "");
	}

	public void setHeziMerchantNum(String heziMerchantNum) {
		getPreferences().edit().putString("HeziMerchantNum", heziMerchantNum).commit();
	}

	/** 盒子账单查询的服务地址 */
	public String getHeziBillHost() {
		return getPreferences().getString("HeziBillHost", "https://tpf.iboxpay.com");
	}

	/**
	 * Hashes the platform-default encoding of message with SHA-1 and maps each half-byte through
	 * the digits table, high half first, giving 2 characters per byte: 40 characters for SHA-1's
	 * 20 bytes. The result matches only other code that uses the same table.
	 */
	public String sha1Hex(final String message) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		digest.update(message.getBytes());
		final char[] digits = {'f', 'e', '2', '3', 'd', '5', '6', '7', '8', '9', 'a', 'b', 'c', '4', '1', '0'};

		try {
			final MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
			messageDigest.update(message.getBytes());
			final byte bytes[] = messageDigest.digest();
			final int nbBytes = bytes.length;
			final char result[] = new char[2 * nbBytes];

			int index = 0;
			for (final byte b : bytes) {
				// The byte is widened to a signed int before the shift; masking with 0x0f keeps
				// the index in 0 to 15. Example: byte -1 becomes 0xFFFFFFFF, and >>> 4 followed by
				// & 0x0f gives 15.
				result[index++] = digits[b >>> 4 & 0x0f];
				result[index++] = digits[b & 0x0f];
			}

			return new String(result);
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	public void setQrCode(boolean qrCode) {
		getPreferences().edit().putBoolean("QRCode", qrCode).commit();
	}

	public boolean isQrCode() {
		return getPreferences().getBoolean("QRCode", false);
	}

	public void setVersion(String version) {
		getPreferences().edit().putString("version", version).commit();
	}

	public String getVersion() {
		return getPreferences().getString("version", "1.1.45");
	}

	public boolean isSeatManage() {
		return getPreferences().getBoolean("SeatManage", false);
	}

	public void setSeatManage(boolean seatManage) {
		getPreferences().edit().putBoolean("SeatManage", seatManage).commit();
	}

	public String getOrderSort() {
		return getPreferences().getString("OrderSort", "1");
	}

	public void setOrderSort(String sort) {
		getPreferences().edit().putString("OrderSort", sort).commit();
	}

	public void setMaxDisc(String maxDisc) {
		getPreferences().edit().putString("MaxDisc", maxDisc).commit();
	}

	public String getMaxDisc() {
		return getPreferences().getString("MaxDisc", "0");
	}

	public void setDiscPlanId(String discPlanID) {
		getPreferences().edit().putString("DiscPlanID", discPlanID).commit();
	}

	public String getDiscPlanId() {
		return getPreferences().getString("DiscPlanID", "");
	}

	public void setCrmAddress(String address) {
		getPreferences().edit().putString("crm_address", address).commit();
	}

	public String getCrmAddress() {
		return getPreferences().getString("crm_address", "");
	}

	public void setCrmRegistCode(String registCode) {
		getPreferences().edit().putString("crm_registcode", registCode).commit();
	}

	public String getCrmRegistCode() {
		return getPreferences().getString("crm_registcode", "");
	}

	public void setCrmMctag(String mctag) {
		getPreferences().edit().putString("crm_mctag", mctag).commit();
	}

	public String getCrmMctag() {
		return getPreferences().getString("crm_mctag", "");
	}

	public String getRunMode() {
		return getPreferences().getString("RunMode", "0");
	}

	public void setRunMode(String mode) {
		getPreferences().edit().putString("RunMode", mode).commit();
	}

	public void setShopAutoCode(boolean autoCode) {
		getPreferences().edit().putBoolean("ShopAutoCode", autoCode).commit();
	}

	public boolean isShopAutoCode() {
		return getPreferences().getBoolean("ShopAutoCode", false);
	}

	public void setTakeAutoCode(boolean takeAutoCode) {
		getPreferences().edit().putBoolean("TakeAutoCode", takeAutoCode).commit();
	}

	public boolean isTakeAutoCode() {
		return getPreferences().getBoolean("TakeAutoCode", true);
	}

	public String getFeedbackInfo() {
		return getPreferences().getString("feedbackInfo", "");
	}

	public void setFeedbackInfo(String feedbackInfo) {
		getPreferences().edit().putString("feedbackInfo", feedbackInfo).commit();
	}

	// 保存服务器版本号
	public void setServerVersion(int ServerVersion) {
		getPreferences().edit().putInt("ServerVersion", ServerVersion).commit();
	}

	public int getServerVersion() {
		return getPreferences().getInt("ServerVersion", 0);
	}

	public void setSocketUrl(String SocketUrl) {
		getPreferences().edit().putString("SocketUrl", SocketUrl).commit();
	}

	public String getSocketUrl() {
		return getPreferences().getString("SocketUrl", "");
	}

	public int getCpOsAcquirerId() {
		return getPreferences().getInt("CPOSacquirerId", -1);
	}

	public void setCpOsAcquirerId(int id) {
		getPreferences().edit().putInt("CPOSacquirerId", id).commit();
	}

	public void setSaleType(int saleType) {
		getPreferences().edit().putInt("SaleType", saleType).commit();
	}

	public int getSaleType() {
		return getPreferences().getInt("SaleType", 0);
	}

	public void setAllowPrice(String allowPrice) {
		getPreferences().edit().putString("AllowPrice", allowPrice).commit();
	}

	public void setCountCanLessThanZero(boolean countCanLessThanZero) {
		getPreferences().edit().putBoolean("countCanLessThanZero", countCanLessThanZero).commit();
	}

	public boolean isCountCanLessThanZero() {
		return getPreferences().getBoolean("countCanLessThanZero", true);
	}

	public boolean isShowState() {
		return getPreferences().getBoolean("ShowState", false);
	}

	public void setShowState(boolean showState) {
		getPreferences().edit().putBoolean("ShowState", showState).commit();

	}

	public boolean isShowTablePeo() {
		return getPreferences().getBoolean("ShowTablePeo", false);
	}

	public void setShowTablePeo(boolean showTablePeo) {
		getPreferences().edit().putBoolean("ShowTablePeo", showTablePeo).commit();

	}

	public boolean isSupportVip() {
		return getPreferences().getBoolean("SupportVip", false);
	}

	public void setSupportVip(boolean supportVip) {
		getPreferences().edit().putBoolean("SupportVip", supportVip).commit();

	}

	public boolean isShowSale() {
		return getPreferences().getBoolean("ShowSale", true);
	}

	public void setShowSale(boolean showSale) {
		getPreferences().edit().putBoolean("ShowSale", showSale).commit();

	}

	public boolean isShowAudit() {
		return getPreferences().getBoolean("ShowAudit", true);
	}

	public void setShowAudit(boolean showAudit) {
		getPreferences().edit().putBoolean("ShowAudit", showAudit).commit();

	}

	public boolean isShowPerfer() {
		return getPreferences().getBoolean("ShowPerfer", true);
	}

	public void setShowPerfer(boolean showPerfer) {
		getPreferences().edit().putBoolean("ShowPerfer", showPerfer).commit();

	}

	public void setAddOrderMerge(boolean addOrderMerge) {
		getPreferences().edit().putBoolean("AddOrderMerge", addOrderMerge).commit();
	}

	public boolean isAddOrderMerge() {
		return getPreferences().getBoolean("AddOrderMerge", false);
	}

	// ////////////////////////////////////////////////////
	// 会员CRM
	// ////////////////////////////////////////////////////

	public void setCrm7Setting(String setting) {
		getPreferences().edit().putString("Crm7Setting", setting).commit();
	}

	public CrmConfig getCrm7Setting() {
		// Returns null when no setting is stored; otherwise Gson parses the stored JSON, and
		// malformed text makes fromJson throw.
		String setting = getPreferences().getString("Crm7Setting", "");
		if (TextUtils.isEmpty(setting))
			return null;
		return new Gson().fromJson(setting, CrmConfig.class);
	}

	/** 会员CRM7结算页面的地址 */
	public String getCrm7PageUrl() {
		return getPreferences().getString("Crm7PageUrl", "http://203.0.113.10:81/#/memberCheck");
	}

	public boolean isCardInput() {
		return getPreferences().getBoolean("CardInput", true);
	}

	public void setCardInput(boolean cardInput) {
		getPreferences().edit().putBoolean("CardInput", cardInput).commit();
	}

	public boolean isKeepEmployeeCode() {
		return getPreferences().getBoolean("KeepEmployeeCode", false);
	}

	public void setKeepEmployeeCode(boolean keep) {
		getPreferences().edit().putBoolean("KeepEmployeeCode", keep).commit();
	}

	/** 局域网内查找服务器的广播地址 */
	public String getBroadcastAddress() {
		return getPreferences().getString("BroadcastAddress", "255.255.255.255");
	}

	// ////////////////////////////////////////////////////
	// 消息处理
	private final static int MSG_UPDATE_DATABASE_SUCCESS = 0x01;// 数据库拷贝成功
	private final static int MSG_CHECK_DATABASE_FAILED = 0x02;// 数据库拷贝失败

	/**
	 * Called once per checkDatabases: directly when nothing needs copying, otherwise by
	 * messageHandler after the copy thread reports.
	 */
	public interface InitListener {
		void onFinished();
	}

	private InitListener initListener;
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that constructed this AppSession, which keeps the listener and the toast off the copy
	 * thread.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_DATABASE_SUCCESS:
				// The listener is cleared after use so that a repeated message cannot call it
				// twice.
				if (initListener != null) {
					initListener.onFinished();
					initListener = null;
				}
				// A toast appears only on success; the failure branch only notifies the listener.
				Toast.makeText(context, context.getResources().getString(R.string.UpdateDBFromSD_Success), Toast.LENGTH_SHORT).show();
				break;
			case MSG_CHECK_DATABASE_FAILED:
				if (initListener != null) {
					initListener.onFinished();
					initListener = null;
				}

				break;
			}
		}
	};
	private int counter = 0;

	public boolean isCoordinateEnabled() {
		return getPreferences().getBoolean("CoordinateEnabled", false);
	}

	public void setCoordinateEnabled(boolean enabled) {
		getPreferences().edit().putBoolean("CoordinateEnabled", enabled).commit();
	}

	/** 日志上传记录（JSON：日期与当天次数） */

	public String getUploadRecord() {
		return getPreferences().getString("UploadRecord", "");
	}

	public void setUploadRecord(String record) {
		getPreferences().edit().putString("UploadRecord", record).commit();
	}

	/** 会员CRM7设置（CrmLoginParams）中的AppId，未设置时为空 */
	public String getAppId() {
		CrmConfig crm = getCrm7Setting();
		// Parses the stored JSON on every call and returns an empty string when no CRM7 setting
		// exists.
		return crm == null ? "" : crm.getAppId();
	}

	/** 会员CRM7设置（CrmLoginParams）中的ShopId，未设置时为空 */
	public String getShopId() {
		CrmConfig crm = getCrm7Setting();
		return crm == null ? "" : crm.getShopId();
	}

	// 结算：打印消费凭证最终单

	public boolean isPrintMinPayBill() {
		return getPreferences().getBoolean("PrintMinPayBill", false);
	}

	// 结算：标题栏显示提交按钮

	public boolean isShowCommit() {
		return getPreferences().getBoolean("ShowCommit", false);
	}

	// 预结单打印按钮（小于1时隐藏）

	public int getPrintPreBillFlag() {
		return getPreferences().getInt("PrintPreBillFlag", 1);
	}

	// CRM类型

	public String getCrmType() {
		// The CRM type and the booked-mode flags below are stored as strings such as "0", so
		// callers compare them as text.
		return getPreferences().getString("CRMType", "0");
	}

	// 预订模式（"1" 只查看预点单）

	public String getBookedMode() {
		return getPreferences().getString("BookedMode", "0");
	}

	// 营业前（预点单不显示 Flag 3）

	public boolean isBeforeBusiness() {
		return getPreferences().getBoolean("BeforeBusiness", false);
	}

	// 预点单提交栏（"0" 显示）

	public String getBookedSubmitFlag() {
		return getPreferences().getString("BookedSubmitFlag", "0");
	}

	// 拉卡拉打印模式

	public boolean isLklPrintMode() {
		return getPreferences().getBoolean("LklPrintMode", false);
	}

	// mpos 版（台号格式 2-1）

	public boolean isPosMode() {
		return getPreferences().getBoolean("PosMode", false);
	}

	// 账单明细默认展开附加信息（做法、服务方式）

	public boolean isItemDetailOpen() {
		return getPreferences().getBoolean("ItemDetailOpen", false);
	}

	// 旧结算页：离开时不再询问撤销结算

	public boolean canExitDirectly() {
		return getPreferences().getBoolean("ExitDirectly", false);
	}

	// 旧结算页：结算锁轮询状态

	public void setPollStatus(String status) {
		getPreferences().edit().putString("PollStatus", status).commit();
	}

	public void setPollFlag(String flag) {
		getPreferences().edit().putString("PollFlag", flag).commit();
	}

	// 线上支付账单号

	public String getBillId() {
		return getPreferences().getString("BillId", "");
	}

}
