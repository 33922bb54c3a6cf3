/*
 * Gives the app one random id that stays the same across restarts. getUuid reads it once from a
 * private file named UUID in the app's files directory and keeps it in a static cache. If the file
 * is missing, it first writes a new hyphen-free random UUID. The id stays stable until the app's
 * files are deleted.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceId {
	
	/**
	 * Stays null until a read succeeds; after that, every call in the process returns this value
	 * without touching the file.
	 */
	private static String	cachedUuid	= null;
	
	
	/**
	 * 获取设备的UUID    
	 * @param context
	 * @return
	 */
	public static synchronized String getUuid(Context context)	{

		if (cachedUuid == null) {
			File uuidFile = new File(context.getFilesDir(), "UUID");

			try {
				// The file is only created when it is missing, so a stored id is never replaced.
				if (!uuidFile.exists())
					writeUuidFile(uuidFile);

				cachedUuid = readUuidFile(uuidFile);
			} catch (Exception e) {
				// Any I/O failure is rethrown unchecked and leaves the cache null, so the next
				// call tries again.
				throw new RuntimeException(e);
			}
		}

		return cachedUuid;
	}

	/**
	 * 读取设备UUID    
	 * @param uuidFile
	 * @return
	 * @throws IOException 
	 */
	private static String readUuidFile(File uuidFile) throws IOException {
		RandomAccessFile inputStream = new RandomAccessFile(uuidFile, "r");
		byte[] bytes = new byte[(int) inputStream.length()];

		inputStream.readFully(bytes);
		inputStream.close();

		return new String(bytes);
	}

	/**
	 * 将UUID写入文件  
	 * @param uuidFile
	 * @throws IOException
	 */
	private static void writeUuidFile(File uuidFile) throws IOException {
		FileOutputStream outputStream = new FileOutputStream(uuidFile);
		UUID randomUUID = UUID.randomUUID();

		// Removing the four hyphens from the 36-character UUID text leaves 32 hex characters.
		outputStream.write(randomUUID.toString().replaceAll("-", "").getBytes());
		outputStream.close();
	}
	

}
