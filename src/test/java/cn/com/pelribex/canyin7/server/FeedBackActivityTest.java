/*
 * Drives one feedback screen through four commit clicks, writing a fresh trace file into the log
 * directory before each click. The first three clicks must each upload a zip holding that round's
 * trace text and leave the log directory empty. The fourth click must show the daily-limit message
 * and leave its trace file in place. uploadedLogs reads every zip in the tcslLogUpload folder to
 * see what arrived. The .txt note there is then checked for the CRM7 appId and shopId lines and
 * for the typed feedback, so the rounds depend on their order and on the screen they share.
 */
package cn.com.pelribex.canyin7.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.com.pelribex.canyin7.AppTestSupport;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    /**
     * Taken from the static LogDirectory.logDirectory path; mkdirs runs every round so the first
     * write succeeds even when the directory does not exist yet.
     */
    private final File logs = new File(LogDirectory.logDirectory);
    /**
     * Read only after the test sets external storage to mounted; both the zips and the .txt note
     * are looked for here.
     */
    private final File uploads = new File(Environment.getExternalStorageDirectory(), "tcslLogUpload");

    /** What the log-upload stand-in received: the texts of all the trace files in all uploaded zips. */
    private Set<String> uploadedLogs() throws Exception {
        Set<String> texts = new HashSet<>();
        // listFiles returns null for a missing or unreadable folder, so the loop falls back to an
        // empty array and the method returns an empty set.
        File[] files = uploads.listFiles();
        for (File f : files == null ? new File[0] : files) {
            // Non-zip files, such as the .txt note, are skipped.
            if (!f.getName().endsWith(".zip")) continue;
            ZipInputStream zip = new ZipInputStream(new FileInputStream(f));
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Only .trace entries count, and each round writes distinct text, so contains in
                // the set tells exactly which rounds reached a zip.
                if (e.getName().endsWith(".trace")) texts.add(new String(readAll(zip), "UTF-8"));
            }
            zip.close();
        }
        return texts;
    }

    private static byte[] readAll(ZipInputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // ZipInputStream.read returns -1 at the end of the current entry, so this reads one entry
        // only, not the whole archive.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void feedbackUploadsTheZippedLogsAtMostThreeTimesADay() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These two fields are what the note must later show as the lines appId=A7 and shopId=S12.
        TCSLApplication.getInstance().getAppConfig().setCrm7Setting("{\"appId\":\"A7\",\"shopId\":\"S12\"}");
        FeedBackActivity screen = AppTestSupport.start(new Intent(), FeedBackActivity.class);
        ((EditText) screen.findViewById(R.id.et_info)).setText("打印机不出单");
        for (int i = 1; i <= 4; i++) {
            logs.mkdirs();
            // The same name is reused every round; a successful upload removes it, so each round
            // writes it again with its own text, e.g. the text ending in 3 in round 3.
            final File trace = new File(logs, "20240101.trace");
            Files.write(trace.toPath(), ("日志" + i).getBytes("UTF-8"));
            screen.findViewById(R.id.btn_commit).performClick();
            if (i <= 3) {
                AppTestSupport.waitForMessage("上传成功");
                assertTrue(uploadedLogs().contains("日志" + i));
                // An empty directory after each upload means the next round's trace is the only
                // file present.
                assertEquals(0, logs.list().length);
                // Closing the success dialog means no dialog from this round is still open when
                // the next one begins.
                ShadowDialog.getLatestDialog().dismiss();
            } else {
                AppTestSupport.waitForMessage("每天最多上传3次传输日志");
                // A refused upload must leave the trace file where it was.
                assertTrue(trace.exists());
            }
        }
        assertTrue(!uploadedLogs().contains("日志4"));
        // Reads the first .txt in listing order, so at least one note must exist for the index to
        // succeed.
        File[] notes = uploads.listFiles((d, name) -> name.endsWith(".txt"));
        String note = new String(Files.readAllBytes(notes[0].toPath()), "UTF-8");
        assertTrue(note.contains("appId=A7\nshopId=S12\n"));
        // The typed text appears in the note after a fixed prefix under the info key.
        assertTrue(note.contains("info=反馈:打印机不出单"));
    }
}
