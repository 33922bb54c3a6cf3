/*
 * Keeps one process-wide NFC state: the adapter, the foreground-dispatch filters and tech lists,
 * the activity currently registered and a result callback. init2 must run first; it fetches the
 * adapter, builds a filter for NDEF with any MIME type plus tech and tag filters, and asks the
 * user to turn NFC on when it is off. Activities call enableForeground and disableForeground so
 * tag intents are sent back to themselves. readTag then takes such an intent, authenticates sector
 * 0 of a MIFARE Classic tag, reads one block and reports the result through the callback.
 */
package cn.com.pelribex.canyin7.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

public class NfcManager {

	private static NfcManager instance;

	private String logTag = "NFCManager";
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilters;
	private String[][] techLists;
	/**
	 * The activity that dispatch was last enabled for, or null after disableForeground;
	 * enableForeground uses it to decide whether to register again.
	 */
	private Activity activity;
	private NfcCallback callback;
	/**
	 * Six 0xFF bytes, used as key B when readTag authenticates sector 0.
	 */
	public static final byte[] defaultKey = { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
			(byte) 0xff };

	private NfcManager() {

	}

	public static NfcManager getInstance() {

		if (instance == null) {

			instance = new NfcManager();
		}

		return instance;
	}

	@SuppressLint("NewApi")
	public void init2(Context context) {
		Log.i(logTag, "init()");
		// Below API 10 the adapter stays null, so the foreground methods do nothing and readTag
		// reports an error.
		if (Build.VERSION.SDK_INT >= 10) {
			Log.i(logTag, "" + Build.VERSION.SDK_INT);
			try {
				// getDefaultAdapter returns null on devices without NFC; in that case no filters
				// are built.
				nfcAdapter = NfcAdapter.getDefaultAdapter(context);
			} catch (Exception e) {
				nfcAdapter = null;
				return;
			}
			if (nfcAdapter != null) {

				IntentFilter discoveredD = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
				IntentFilter discoveredT = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
				IntentFilter discoveredTAG = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
				Log.i(logTag, "" + discoveredTAG);
				try {
					discoveredD.addDataType("*/*");
				} catch (IntentFilter.MalformedMimeTypeException e) {
					throw new RuntimeException("fail", e);
				}
				intentFilters = new IntentFilter[] { discoveredD, discoveredT, discoveredTAG };
				// There is a single inner array, so under Android's tech-list rule a tag matches
				// only if it supports all three technologies.
				techLists = new String[][] { new String[] { Ndef.class.getName(), MifareClassic.class.getName(),
						NfcA.class.getName() } };

				if (!nfcAdapter.isEnabled()) {
					Log.d(this.getClass().getName(), "手机NFC功能没有打开！");
					// The context must be able to show an AlertDialog, which in practice means an
					// Activity.
					showEnableNfcDialog(context);
				}
			}
		}

	}
	private void showEnableNfcDialog(final Context context) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle("提醒");
		b.setMessage("手机NFC开关未打开，是否现在去打开？");
		b.setNeutralButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// "是" (yes) is set as the negative button; it opens the wireless settings screen.
		b.setNegativeButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				dialog.dismiss();
			}
		});
		b.create().show();

	}


	@SuppressLint("NewApi")
	public void disableForeground(Activity activity) {

		if (nfcAdapter != null) {

			nfcAdapter.disableForegroundDispatch(activity);
		}

		// Clearing this lets the next enableForeground register again, even for an activity of the
		// same class.
		this.activity = null;

	}

	@SuppressLint("NewApi")
	public void enableForeground(Activity activity) {

		if (nfcAdapter != null) {

			Log.i(logTag, "nfcAdapter:" + nfcAdapter);
			// Dispatch is registered if none is recorded, or again only when the activity class
			// differs. A second instance of the same class therefore gets no dispatch unless
			// disableForeground ran in between.
			if (this.activity == null) {

				this.activity = activity;
				// FLAG_ACTIVITY_SINGLE_TOP delivers the tag intent to the running instance of the
				// activity, through onNewIntent, instead of starting a new one.
				Intent intent = new Intent(this.activity, this.activity.getClass())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				pendingIntent = PendingIntent.getActivity(this.activity, 0, intent, 0);

				nfcAdapter.enableForegroundDispatch(activity, pendingIntent, intentFilters, techLists);
			} else {
				if (!this.activity.getClass().equals(activity.getClass())) {
					this.activity = activity;
					Intent intent = new Intent(this.activity, this.activity.getClass())
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					pendingIntent = PendingIntent.getActivity(this.activity, 0, intent, 0);

					nfcAdapter.enableForegroundDispatch(activity, pendingIntent, intentFilters, techLists);
				}
			}
		}
	}

	@TargetApi(9)
	public boolean isNfcEnabled() {

		return nfcAdapter != null && nfcAdapter.isEnabled();
	}

	@SuppressLint("NewApi")
	public void readTag(final Intent intent) throws IOException {
		// When the adapter is missing or NFC is off, only onError is reported, and only if a
		// callback is set.
		if (isNfcEnabled()) {
			Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			for (String s : tagFromIntent.getTechList()) {
				System.out.println(s);
			}
			// MifareClassic.get returns null for tags that are not MIFARE Classic; the resulting
			// exception on connect is caught and reported as onError.
			MifareClassic mfc = MifareClassic.get(tagFromIntent);
			try {
				mfc.connect();
				if (mfc.authenticateSectorWithKeyB(0, defaultKey)) { // 此处表示扇区认证
					// readBlock returns the 16-byte block 2 of sector 0. Only the first 8 bytes
					// are kept, so the card id passed on is 16 uppercase hex characters.
					byte[] bytes = mfc.readBlock(2);// 读取扇区0中的第2块内容
					byte[] temp = Arrays.copyOf(bytes, 8);
					LogUtil.log("retCode", "读取成功" + HexUtils.bytesToHex(temp, temp.length));
					callback.onCardRead(HexUtils.bytesToHex(temp, temp.length));

				} else {
					callback.onAuthFailed();
				}
			} catch (Exception e) {
				callback.onError(e.toString());
			}
		} else {
			if(callback!=null)
			callback.onError("NFC不可用");
		}
	}

	public void setCallback(NfcCallback callback) {
		this.callback = callback;
	}

	/**
	 * readTag reports each outcome through one of these methods: the hex id, a failed key-B
	 * authentication, or an exception's text.
	 */
	public interface NfcCallback {
		void onCardRead(String cardId);

		void onAuthFailed();

		void onError(String errorMsg);
	}

}
