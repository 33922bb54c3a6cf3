/*
 * Loads a text asset as a UTF-8 string; ServiceClient uses it for demo-mode replies. readAsset
 * opens the asset, delegates to readStream and always closes the stream. Any failure, including a
 * missing file, becomes an empty string.
 */
package cn.com.pelribex.canyin7.net;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader  {

    public static String readAsset(AssetManager manager, String fileName) {
        InputStream input=null;
        try {
            input= manager.open(fileName);
            return readStream(input);
        }
        catch (Exception e)
        {
            return "";
        }
        finally {
            try {
                if (input != null)
                    input.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    public  static String readStream(InputStream input) throws IOException {
        ByteArrayOutputStream os= new ByteArrayOutputStream();
        int read;
        byte[] buffer = new byte[4096];
        // The loop ends when read returns -1 or 0. All chunks are joined before decoding, so a
        // multibyte character split across two buffers still decodes intact.
        while ((read = input.read(buffer)) > 0) {
            os.write(buffer, 0, read);
        }
        return new String(os.toByteArray(), "UTF-8");
    }
}
