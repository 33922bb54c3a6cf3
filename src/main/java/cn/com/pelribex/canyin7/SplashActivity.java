/*
 * Runs the startup screen: it finds the menu server, checks for a newer app version on it, and
 * hands off to MobileMain once appSession.checkDatabases reports back through MainJumper. onCreate
 * schedules a ResolveServer message; on Wi-Fi, resolveServer either uses the stored server address
 * or broadcasts a UDP discovery request and lets the user pick from the replies. The version check
 * then reads info.xml from port 9000 and may offer an APK download and install. Worker threads,
 * timers and the Rx subscriber all post `what` codes to `handler`, so every dialog and toast is
 * shown on the main thread, and every branch ends in checkDatabases.
 */
package cn.com.pelribex.canyin7;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.com.pelribex.canyin7.server.MobileMain;
import cn.com.pelribex.canyin7.utils.AppBootstrap;
import cn.com.pelribex.canyin7.utils.DatabaseExporter;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SplashActivity extends TCSLActivity {
	private SingleButtonDialog updateDialog;
	/**
	 * Callback passed to every appSession.checkDatabases call. When it fires, it initialises the
	 * data database, opens MobileMain and finishes the splash screen; the slide animation is set
	 * right after startActivity and finish so it applies to that switch.
	 */
	public class MainJumper implements AppSession.InitListener {

		@Override
		public void onFinished() {
			appSession.initDataDb(SplashActivity.this);
			Intent it = new Intent();
			it.setClass(SplashActivity.this, MobileMain.class);
			startActivity(it);
			SplashActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/**
	 * Created in resolveServer, then acquired and released by receiveTask around the listening
	 * loop so broadcast replies reach the socket.
	 */
	WifiManager.MulticastLock multicastLock = null;
	/**
	 * Written by the receive thread and read by showServerList on the main thread, which only
	 * happens after the 4-second timer has set listening to false.
	 */
	List<String> serviceIps = new ArrayList<String>();
	// Broadcasts a discovery request for the server address on the local network
	Runnable sendBroadcastTask = new Runnable() {
		public void run() {
			try {
				// The socket is bound to 9001 with address reuse, so it can share the port with
				// receiveSocket, which binds the same port.
				if (sendSocket == null) {
					sendSocket = new DatagramSocket(null);
					sendSocket.setReuseAddress(true);
					sendSocket.bind(new InetSocketAddress(9001));
				}

				byte[] sendText = new byte[1024];
				sendPacket = new DatagramPacket(sendText, sendText.length);
				sendPacket.setPort(9001);
				// setData replaces the 1024-byte buffer, so the packet carries only the request
				// text.
				sendPacket.setData("getServiceIP".getBytes());
				InetAddress broadcastAddress = InetAddress.getByName(appSession.getBroadcastAddress());
				sendPacket.setAddress(broadcastAddress);
				sendSocket.send(sendPacket);

			} catch (Exception e) {
				e.printStackTrace();
				appSession.checkDatabases(new MainJumper());
			} finally {
				sendSocket.close();
			}
		}
	};
	private DatagramSocket receiveSocket;
	private DatagramPacket receivePacket;
	private String ipBuffer = "";
	/**
	 * Cleared by the 4-second timer in resolveServer to end the receive loop.
	 */
	private Boolean listening = true;

	private String receivedText = "";
	// Collects the server addresses answering the discovery broadcast
	Runnable receiveTask = new Runnable() {
		public void run() {
			multicastLock.acquire();
			try {
				if (receiveSocket == null) {
					receiveSocket = new DatagramSocket(null);

					receiveSocket.setReuseAddress(true);
					receiveSocket.bind(new InetSocketAddress(9001));
				}
				byte[] recText = new byte[1024];
				receivePacket = new DatagramPacket(recText, recText.length);
				while (listening) {
					try {
						// receive blocks until a packet arrives. When the timer closes the socket,
						// it throws a SocketException, which the IOException catch below handles;
						// the loop then re-reads listening, sees false and exits.
						receiveSocket.receive(receivePacket);
						receivedText = new String(receivePacket.getData(), 0, receivePacket.getLength()).trim();
						// This drops this device's own request, which comes back because both
						// sockets share port 9001, and drops repeated replies. The duplicate check
						// uses the text before any "P" is removed.
						if (!serviceIps.contains(receivedText) && !receivedText.equals("getServiceIP")) {
							if (receivedText.contains("P")) {
								receivedText = receivedText.replace("P", "");
							}
							serviceIps.add(receivedText);
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} catch (SocketException e) {
				e.printStackTrace();
				appSession.checkDatabases(new MainJumper());
			} finally {
				multicastLock.release();
				receiveSocket.close();
			}
		}
	};
	private DatagramSocket sendSocket;
	private DatagramPacket sendPacket;
	private String serverIp = "";

	/**
	 * The defaults "0" and "1" are replaced by the installed version in resolveServer and by the
	 * version read from info.xml in checkVersionOnline.
	 */
	private String currentVersion = "0";
	private String latestVersion = "1";
	private Toast toast;
	private String infoUrl = "";
	public ProgressDialog pd;
	private String apk_path = "/android/TCSLMenuMobile/TCSLMenuMobile.apk";
	private String info_path = "/info.xml";
	private String apk_filename = "newTCSLMenu.apk";
	private String localAddress = "";
	private String pendingUrl = "";
	private String pendingName = "";
	/**
	 * Shared by all three downloads for the progress bar. totalBytes starts at 1 and is replaced
	 * by the Content-Length of each download.
	 */
	private int downloadedBytes = 0;
	private int totalBytes = 1;
	private String pictureZip_path = "/Picture_Android.zip";
	private String video_path = "/Video_Android.mp4";
	private String showPictureZip_path = "/Picture_Show.zip";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == alertServer) {

				if (serviceIps.size() > 0) {
					showServerList();
				} else {
					appSession.checkDatabases(new MainJumper());
				}
			} else if (msg.what == alertUpdate) {
				pd.cancel();
				pd.dismiss();
				installApk();
			} else if (msg.what == StartUpdateBar) {
				// The percentage is computed in long arithmetic so that downloadedBytes * 100
				// can't overflow int on large files. For example, 512000 of 1024000 bytes gives
				// 50.
				long p = (downloadedBytes * 100L) / totalBytes;

				pd.setProgress((int) p);
			} else if (msg.what == ToastVersion) {

				toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.VersionNow) + currentVersion + getResources().getString(R.string.VersionAlr), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			} else if (msg.what == ToastIPError) {

				Toast.makeText(getApplicationContext(), getResources().getString(R.string.IPFail), Toast.LENGTH_SHORT).show();
			} else if (msg.what == ResolveServer) {
				// Without Wi-Fi, both discovery and the version check are skipped.
				if (isWifiConnected(context)) {
					resolveServer();
				} else {
					appSession.checkDatabases(new MainJumper());
				}
			} else if (msg.what == UpdateDialog) {

				// When the equipment value is nonzero, only a message is shown and startup then
				// continues; only equipment 0 gets the in-app download offer.
				if (appSession.getEquipment() != 0) {
					updateDialog.showMessage("发现新版本，请从相应设备商城下载", new View.OnClickListener() {

						public void onClick(View v) {
							updateDialog.dismiss();
							appSession.checkDatabases(new MainJumper());
						}
					});
				} else {
					showUpdateDialog();
				}
			} else if (msg.what == StartPictureBar) {
				pd.cancel();
				pd.dismiss();
				// The material pack download is started here, and when it finishes it chains into
				// the screensaver download.
				downloadPictures("HTTP://" + serverIp + ":9000" + pictureZip_path);
			} else if (msg.what == ToastPictureError) {
				pd.setMessage("经检查没有视频文件。");
				pd.cancel();
				pd.dismiss();
			} else if (msg.what == ToastPictureZipError) {
				pd.setMessage("经检查没有素材包。");
				pd.cancel();
				pd.dismiss();
			} else if (msg.what == ToastVideoOver) {
				pd.cancel();
				pd.dismiss();

			} else if (msg.what == ToastShowPictureError) {
				pd.setMessage("经检查没有屏保图片。");
				pd.cancel();
				pd.dismiss();
			} else if (msg.what == StartShowPictureBar) {
				pd.cancel();
				pd.dismiss();
				downloadScreensaver("HTTP://" + serverIp + ":9000" + showPictureZip_path);
			} else if (msg.what ==StartPd) {
                pd.show();
            }
		}
	};
	/**
	 * These are the `what` codes that `handler` dispatches on. Each one must stay unique.
	 */
	private static final int alertServer = 1;
	private static final int alertUpdate = 2;
	private static final int StartUpdateBar = 3;
	private static final int ToastVersion = 4;
	private static final int ToastIPError = 5;

	private static final int ResolveServer = 6;
	private static final int UpdateDialog = 7;
	private static final int StartPictureBar = 8;
	private static final int ToastPictureError = 9;
	private static final int ToastPictureZipError = 10;
	private static final int ToastVideoOver = 11;
	private static final int ToastShowPictureError = 12;
	private static final int StartShowPictureBar =13;
	private static final int StartPd = 14;

	/**
	 * This checks only the Wi-Fi network type; a connection on any other network returns false.
	 */
	public static boolean isWifiConnected(Context context){
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if(wifiNetworkInfo.isConnected()){
	        return true;
	    }
	    return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The version name is stored in the session for crash reporting; if the lookup fails, a
        // fixed text is stored instead.
        try {
            appSession.setProgramVersion(getPackageManager().getPackageInfo("cn.com.pelribex.canyin7", 0).versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            appSession.setProgramVersion("获取版本失败");
        }

        // The formatted start time is also read by the crash-report channel string in
        // TCSLApplication.
        long time=System.currentTimeMillis();
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        appSession.setAppStartTime(format.format(new Date(time)));
        updateDialog=new SingleButtonDialog(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        TelephonyManager tm=(TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        String deviceID=tm.getDeviceId();
        appSession.resolveDevId(deviceID);

        setContentView(R.layout.activity_splash);
        // The first step runs 100 ms later and is sent through `handler`, so resolveServer runs on
        // the main thread after the layout is set, where it can show dialogs.
        Timer resolveTimer = new Timer();
		resolveTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				handler.sendEmptyMessage(ResolveServer);
			}
		}, 100);

		// A stored value of "0" is replaced with a fixed default on every launch.
		if (appSession.getHeziPermission().equals("0")) {
			appSession.setHeziPermission("123456");
		}

		AppBootstrap.start();
        DatabaseExporter.exportDatabase(this);

	}
	/**
	 * Every key, including back, is consumed, so the user can't leave the splash screen until it
	 * moves on by itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return true;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private void resolveServer() {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		multicastLock = wifiManager.createMulticastLock("test wifi");
		serverIp = appSession.getServerIp();

		localAddress = appSession.getDevId();
		try {
			PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo("cn.com.pelribex.canyin7", 0);
			currentVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.HomeFail), Toast.LENGTH_SHORT).show();
		}
		try {
			// With fewer than four parts, result[3] throws, and a part that isn't a number makes
			// valueOf throw; both cases land in the catch below.
			String[] result = serverIp.split("\\.");
			int p0 = Integer.valueOf(result[0]);
			int p1 = Integer.valueOf(result[1]);
			int p2 = Integer.valueOf(result[2]);
			int p3 = Integer.valueOf(result[3]);

			// Only the range of the first four parts is checked, so an address with more than four
			// parts still counts as valid.
			if (p0 < 0 || p0 > 255 || p1 < 0 || p1 > 255 || p2 < 0 || p2 > 255 || p3 < 0 || p3 > 255) {
				new Thread(sendBroadcastTask).start();
				new Thread(receiveTask).start();
				// Replies are collected for 4000 ms. Closing receiveSocket then unblocks the
				// receive thread, and alertServer shows the list or continues startup.
				Timer sendTimer = new Timer();
				sendTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						listening = false;
						if (receiveSocket != null) receiveSocket.close();

						handler.sendEmptyMessage(alertServer);
					}
				}, 4000);
			} else {
				startVersionCheck();
			}
		} catch (Exception e) {

			new Thread(sendBroadcastTask).start();
			new Thread(receiveTask).start();
			Timer sendTimer = new Timer();
			sendTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					listening = false;
					if (receiveSocket != null) receiveSocket.close();

					handler.sendEmptyMessage(alertServer);
				}
			}, 4000);
		}
	}

	private void startVersionCheck() {
		checkVersionOnline();
	}

	/**
	 * Compares dot-separated parts in order and returns the first difference, padding the shorter
	 * version with "0". For example, "1.2" vs "1.10" compares 2 with 10 and is negative. "1.0" vs
	 * "1" is 0. "1.2a" vs "1.2b" can't parse "2a", so it falls back to comparing the strings,
	 * which is negative.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) return c;
		}
		return 0;
	}

	/**
	 * Choosing update builds the progress dialog before calling downloadApk, which shows it
	 * immediately. Choosing not to update continues startup.
	 */
	protected void showUpdateDialog() {
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(currentVersion);
		sb.append(", 发现新版本:");
		sb.append(latestVersion);
		sb.append(", 是否更新?");
		sb.append("\n");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新").setMessage(sb.toString()).setPositiveButton("更新", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {

				dialog.dismiss();
				pd = new ProgressDialog(SplashActivity.this);
				pd.setTitle("正在下载更新程序                                   ");
				pd.setMessage("请稍候...");
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setMax(100);
				pd.setCancelable(false);
				pd.setCanceledOnTouchOutside(false);

				downloadApk("HTTP://" + serverIp + ":9000" + apk_path);

			}

		}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.dismiss();
				appSession.checkDatabases(new MainJumper());
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Saves the pack under tcslSystem on external storage, the directory TCSLApplication creates
	 * at startup. It then always sends StartShowPictureBar, so the screensaver download follows
	 * even when this pack was missing.
	 */
	private void downloadPictures(final String url) {
		showProgressDialog("正在下载素材包                                   ");
		new Thread() {

			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpEntity entity;
				try {
					// This connection is used only to read the Content-Length for the progress
					// bar; the body comes from a second request made by HttpClient.
					URL urls = new URL(url);
					HttpURLConnection httpUrl = (HttpURLConnection) urls.openConnection();
					httpUrl.connect();
					totalBytes = httpUrl.getContentLength();

					HttpResponse response = client.execute(get);
					entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					// A body of 1000 bytes or less, or one of unknown length (-1), is treated as
					// having no file, and nothing is written.
					if (length > 1000 && is != null) {
                        Message m=new Message();
                        // The progress dialog built by showProgressDialog is only shown once a
                        // real file is confirmed.
                        m.what=StartPd;
                        handler.sendMessage(m);
						File file = new File(Environment.getExternalStorageDirectory(), "tcslSystem" + File.separator + "Picture_Android.zip");

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							downloadedBytes = downloadedBytes + ch;
							handler.sendEmptyMessage(StartUpdateBar);
						}

					} else {
						handler.sendEmptyMessage(ToastPictureZipError);
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					if (is != null) is.close();

					handler.sendEmptyMessage(StartShowPictureBar);
				} catch (Exception e) {
					handler.sendEmptyMessage(ToastPictureZipError);

					appSession.checkDatabases(new MainJumper());
				}
			}; }.start();
	}

	/**
	 * Same download pattern as downloadPictures, saved as Picture_Show.zip. This is the last step
	 * of that chain: after it, the dialog is closed and the version comparison decides between the
	 * update prompt and continuing startup.
	 */
	private void downloadScreensaver(final String url) {
		showProgressDialog("正在下载屏保图片                                   ");
		new Thread() {

			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpEntity entity;
				try {
					URL urls = new URL(url);
					HttpURLConnection httpUrl = (HttpURLConnection) urls.openConnection();
					httpUrl.connect();
					totalBytes = httpUrl.getContentLength();

					HttpResponse response = client.execute(get);
					entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (length > 1000 && is != null) {
                        Message m=new Message();
                        m.what=StartPd;
                        handler.sendMessage(m);

						File file = new File(Environment.getExternalStorageDirectory(), "tcslSystem" + File.separator + "Picture_Show.zip");

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							downloadedBytes = downloadedBytes + ch;
							handler.sendEmptyMessage(StartUpdateBar);
						}

					} else {
						handler.sendEmptyMessage(ToastShowPictureError);
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					if (is != null) is.close();

					handler.sendEmptyMessage(ToastVideoOver);

					if (compareVersions(latestVersion, currentVersion) > 0) {
						handler.sendEmptyMessage(UpdateDialog);
					} else {
						handler.sendEmptyMessage(ToastVersion);
						appSession.checkDatabases(new MainJumper());
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(ToastShowPictureError);

					appSession.checkDatabases(new MainJumper());
				}
			}; }.start();
	}






	/**
	 * Builds the dialog without showing it, and resets the byte counter for the next download. The
	 * StartPd message shows it later.
	 */
	private void showProgressDialog(String title) {
		pd = new ProgressDialog(this);
		pd.setTitle(title);

		pd.setMessage("请稍候...");

		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMax(100);
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		downloadedBytes = 0;

	}

	/**
	 * Expects pd to be built already, since it is shown before the download thread starts. A body
	 * of 1000 bytes or less writes no file, but onApkDownloaded is still called.
	 */
	void downloadApk(final String url) {
		pd.show();
		downloadedBytes = 0;
		new Thread() {

			public void run() {

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpEntity entity;
				try {

					URL urls = new URL(url);
					HttpURLConnection httpUrl = (HttpURLConnection) urls.openConnection();
					httpUrl.connect();
					totalBytes = httpUrl.getContentLength();

					HttpResponse response = client.execute(get);
					entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (length > 1000 && is != null) {

						File file = new File(Environment.getExternalStorageDirectory(), apk_filename);
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							downloadedBytes = downloadedBytes + ch;
							handler.sendEmptyMessage(StartUpdateBar);
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					if (is != null) is.close();

					// This sends alertUpdate, whose handler closes the dialog and launches the
					// installer.
					onApkDownloaded();

				} catch (ClientProtocolException e) {

					e.printStackTrace();
					appSession.checkDatabases(new MainJumper());
				} catch (IOException e) {

					e.printStackTrace();
					appSession.checkDatabases(new MainJumper());
				}
			};
		}.start();
	}

	void onApkDownloaded() {
		handler.sendEmptyMessage(alertUpdate);
	}

	/**
	 * Request code 1 matters only for onActivityResult, which continues startup whatever the
	 * installer returns.
	 */
	void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), apk_filename)), "application/vnd.android.package-archive");
		startActivityForResult(intent, 1);
	}
	/**
	 * Fetches info.xml on the I/O scheduler and handles the result on the main thread. A fetch or
	 * parse error shows the IP error toast and continues startup. The return value only reports
	 * whether the subscription was set up, not the outcome of the check.
	 */
	protected boolean checkVersionOnline() {

		infoUrl = "HTTP://" + serverIp + ":9000" + info_path;

		try {
			Observable.create(new Observable.OnSubscribe<String>() {

				public void call(Subscriber<? super String> subscriber) {
					try {
						String t = HttpTextFetcher.fetchText(infoUrl);
						subscriber.onNext(t.trim());
						subscriber.onCompleted();
					} catch (Exception e) {
						subscriber.onError(e);
					}
				}

			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
				public void onCompleted() {

				}

				public void onError(Throwable e) {

					handler.sendEmptyMessage(SplashActivity.this.ToastIPError);
					appSession.checkDatabases(new MainJumper());
				}

				public void onNext(String t) {
					Document doc = XmlUtils.parse(t);
					// The version is read from the "version" attribute of the first child node of
					// the first "android" element.
					Element ver = (Element) doc.getDocumentElement().getElementsByTagName("android").item(0).getChildNodes().item(0);
					latestVersion = ver.getAttribute("version");
					if (compareVersions(latestVersion, currentVersion) > 0) {
						handler.sendEmptyMessage(UpdateDialog);
					} else {
						handler.sendEmptyMessage(ToastVersion);
						appSession.checkDatabases(new MainJumper());
					}

				}
			});
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			appSession.checkDatabases(new MainJumper());
			break;
		default:
			appSession.checkDatabases(new MainJumper());
			break;
		}
	}

	/**
	 * Copies the discovered addresses into an array for the list dialog. Picking one stores it as
	 * the server address and runs the version check against it. Dismissing the list continues
	 * startup without a server.
	 */
	private void showServerList() {
		final String[] ips = new String[serviceIps.size()];
		for (int i = 0; i < serviceIps.size(); i++) {
			ips[i] = serviceIps.get(i);
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("列表选择框");
		builder.setItems(ips, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				builder.create().dismiss();
				serverIp = ips[which].trim();
				appSession.setServerIp(serverIp);
				startVersionCheck();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

				appSession.checkDatabases(new MainJumper());
			}
		});
		builder.create().show();
	}

}
