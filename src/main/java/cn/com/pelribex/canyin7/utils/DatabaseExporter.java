/*
 * Copies every plain file in the app's database directory, which is the parent of the TCSLData.db3
 * path, into a tcslSystem folder on external storage. Copies with the same name are overwritten.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把程序的数据库文件导出到SD卡的 tcslSystem 目录
 */
public class DatabaseExporter {
	public static void exportDatabase(Context context) {
		File[] files = context.getDatabasePath("TCSLData.db3").getParentFile().listFiles();
		// listFiles gives null when the directory is missing or cannot be read.
		if (files == null) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "tcslSystem");
		dir.mkdirs();
		for (File file : files) {
			if (!file.isFile()) {
				continue;
			}
			// A failure on one file is printed, and the loop goes on with the next.
			try {
				InputStream in = new FileInputStream(file);
				OutputStream out = new FileOutputStream(new File(dir, file.getName()));
				byte[] buf = new byte[1024];
				int count;
				while ((count = in.read(buf)) > 0) {
					out.write(buf, 0, count);
				}
				out.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
