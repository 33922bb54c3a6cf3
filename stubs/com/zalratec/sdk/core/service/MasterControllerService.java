/*
 * Stands in for the master controller service of the zalratec devices (printer types 11 and 12: printer and card
 * reader), which only those devices have. A plain device stand-in: it grants every client, keeps the text of each
 * print buffer it is given (printed), and has a card on its reader only when a test's own call puts one there
 * (putCard); the card's first block then holds the card number.
 */
package com.zalratec.sdk.core.service;

import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MasterControllerService extends Binder {
	static final MasterControllerService INSTANCE = new MasterControllerService();
	/** Whether the device offers the service (a device without it makes the lookup fail). */
	public static volatile boolean available = true;
	/** The GBK text of each text record of the print buffers, in the order printed. */
	public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

	private IBinder observer;
	private boolean listening;
	private byte[] card;

	/** Puts a card on the reader: its number, as the hex digits of its first block. */
	public static synchronized void putCard(String hexNumber) {
		byte[] block = new byte[16];
		for (int i = 0; i < hexNumber.length() / 2; i++) {
			block[i] = (byte) Integer.parseInt(hexNumber.substring(2 * i, 2 * i + 2), 16);
		}
		INSTANCE.card = block;
		if (INSTANCE.listening) {
			INSTANCE.detected();
		}
	}

	@Override
	protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (!available) {
			throw new DeadObjectException(); // the service has gone: clients holding its binder fail
		}
		if (code == 2) { // authorize: not busy, permitted
			observer = data.readStrongBinder();
			reply.writeInt(0);
			reply.writeInt(1);
		} else if (code == 3) { // disconnect
			listening = false;
		} else if (code == 4) {
			data.readString();
			int command = data.readInt();
			if (command == 257) {
				print(data);
			} else if (command == 513) { // wait for a card
				listening = true;
				if (card != null) {
					detected();
				}
			} else if (command == 517) { // connect to the card: its serial number, or 4 (no card) once it is gone
				byte[] serial = new byte[4];
				if (card != null) {
					System.arraycopy(card, 0, serial, 0, 4);
				}
				notifyObserver(770, card == null ? 4 : 0, serial);
			} else if (command == 519) { // the sector key: accepted
				reply.writeInt(0);
			} else if (command == 520) { // read the block, and the card leaves the reader
				reply.writeInt(0);
				reply.writeByteArray(card);
				card = null;
			}
		}
		return true;
	}

	/** Text records (2, and 19 with its trailing int) are kept; the other records are skipped. */
	private void print(Parcel data) {
		data.readInt(); // version
		while (data.dataAvail() > 0) {
			int record = data.readInt();
			if (record == 2 || record == 19) {
				printed.add(new String(data.createByteArray(), Charset.forName("GBK")));
				if (record == 19) {
					data.readInt();
				}
			} else if (record == 17) {
				data.readByte();
			} else {
				data.createByteArray();
			}
		}
		notifyObserver(513, 0, null);
	}

	/** A card is on the reader: a Mifare S50 (type 0). */
	private void detected() {
		listening = false;
		Parcel result = Parcel.obtain();
		result.writeInt(769);
		result.writeInt(0);
		result.writeInt(0);
		send(result);
	}

	/** A result to the callbacks of that code, with the payload when it is 0 and there is one. */
	private void notifyObserver(int callbackCode, int error, byte[] payload) {
		Parcel result = Parcel.obtain();
		result.writeInt(callbackCode);
		result.writeInt(error);
		if (error == 0 && payload != null) {
			result.writeByteArray(payload);
		}
		send(result);
	}

	private void send(Parcel result) {
		try {
			observer.transact(1, result, null, FLAG_ONEWAY);
		} catch (Exception e) {
			// the client went away
		} finally {
			result.recycle();
		}
	}
}
