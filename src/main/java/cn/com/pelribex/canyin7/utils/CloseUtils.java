/*
 * Closes database cursors, either one at a time with a null and already-closed check, or in bulk
 * while swallowing exceptions so one failure does not stop the rest.
 */
package cn.com.pelribex.canyin7.utils;

import android.database.Cursor;

/**
 * 关闭游标
 */
public class CloseUtils {

	/** Closes the cursor unless it is null or already closed. */
	public static void close(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/** Closes each cursor, ignoring nulls and failures. */
	public static void closeQuietly(Cursor... cursors) {
		for (Cursor cursor : cursors) {
			try {
				close(cursor);
			} catch (Exception e) {
				// ignored
			}
		}
	}
}
