/*
 * Sends the local log files together with a typed note, allowing at most three successful uploads
 * per calendar day. Pressing commit runs canUpload, which checks the daily limit, mounted external
 * storage and a non-empty log directory. It then zips every file in the log directory into
 * TCSLLOGS.zip in that same directory and hands it to LogUploader with session identifiers and the
 * note. On success the directory is emptied and the day's count in the session's stored JSON
 * record is raised; on failure the server's error text is shown.
 */
package cn.com.pelribex.canyin7.server;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.LoadingDialog;
import cn.com.pelribex.canyin7.utils.ZipUtils;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import com.stats.agent.StatisticsAgent;
import com.google.gson.Gson;
import com.logupload.client.LogUploadRequest;
import com.logupload.client.LogUploader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FeedBackActivity extends TCSLActivity {
    private CommonTitleBar titleBar;
    private EditText infoInput;
    private Button commitButton;
    ConfirmDialog toast;
    LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViews();
        initHelpers();
        bindListeners();
    }

    private void initHelpers() {
        toast = new ConfirmDialog(this);
        loadingDialog = new LoadingDialog(this);
    }

    private void bindListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsAgent.onEvent(FeedBackActivity.this, "feedback_feedback_btn");
                submitLogs();
            }
        });
    }

    private void findViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        infoInput = (EditText) findViewById(R.id.et_info);
        commitButton = (Button) findViewById(R.id.btn_commit);
    }

    private void submitLogs() {
        if (canUpload()) {
            File logDir = new File(LogDirectory.logDirectory);
            List<File> fileList = Arrays.asList(logDir.listFiles());
            File logZipFile = new File(logDir, "TCSLLOGS.zip");
            if (logZipFile.exists()) {
                logZipFile.delete();
            }

            try {
                ZipUtils.zipFiles(fileList, logZipFile);
                uploadZip(logZipFile.getAbsolutePath());
            } catch (IOException e) {
                // A zip failure shows a message and nothing is uploaded.
                toast.showMessage("压缩文件失败");
            }
        }
    }

    private boolean canUpload() {
        boolean can = true;
        // The checks run in this order, and only the first one that fails shows its message.
        if (!canUploadToday()) {
            can = false;
            toast.showMessage("每天最多上传3次传输日志");
        } else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            can = false;
            toast.showMessage("没有SD卡");
        } else {
            File logDir = new File(LogDirectory.logDirectory);
            List<File> fileList = new ArrayList<>();
            if (logDir.exists()) {
                // listFiles is called only on an existing directory; a missing directory counts as
                // having no log files.
                fileList = Arrays.asList(logDir.listFiles());
            }
            if (fileList.size() == 0) {
                can = false;
                toast.showMessage("没有日志文件");
            }
        }
        return can;
    }

    private void uploadZip(String zipFile) {
        LogUploader uploader = LogUploader.getInstance();
        LogUploadRequest request = new LogUploadRequest(
                appSession.getAppId(),
                appSession.getShopId(),
                "示例POS" + appSession.getCorpName(),
                appSession.getDevId() + "_" + appSession.getTableCode(),
                "反馈:" + infoInput.getText().toString(),
                zipFile
        );

        // The loading dialog stays up until one of the callbacks dismisses it.
        loadingDialog.show();
        uploader.upload(request, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess(LogUploader.UploadCallback tag) {
                // Both callbacks post their work with runOnUiThread, so dialogs and toasts are
                // changed on the UI thread.
                FeedBackActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        toast.showMessage("上传成功");
                        // Clearing also records the upload, so the daily count grows only after a
                        // confirmed success.
                        clearLogs();
                    }
                });
            }

            @Override
            public void onFailure(LogUploader.UploadCallback tag, int statusCode, final String errorResponse) {
                FeedBackActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        toast.showMessage(errorResponse);
                    }
                });
            }
        });
    }

    private void clearLogs() {
        File logDir = new File(LogDirectory.logDirectory);
        if (logDir.exists()) {
            File[] files = logDir.listFiles();
            // Deletes every file in the directory, the zip included, so the next feedback starts
            // from new logs.
            for (File f : files) {
                f.delete();
            }
        }
        recordUpload();
    }


    private void recordUpload() {
        String recordJson = appSession.getUploadRecord();
        // The day key has the form yyyyMMdd and is compared with the stored one as a plain string.
        // For example, a stored count of 2 for today becomes 3, while a record from another day is
        // reset to today with count 1.
        String tillDay = new SimpleDateFormat("yyyyMMdd").format(new Date());
        DailyUploadRecord record = null;
        try {
            record = new Gson().fromJson(recordJson, DailyUploadRecord.class);
            int count = record.getCount();
            if (record.getDate().equals(tillDay)) {
                count++;
                record.setCount(count);
            } else {
                record.setDate(tillDay);
                record.setCount(1);
            }
        } catch (Exception e) {
            // Any failure while reading the stored record, such as no record or unparsable JSON,
            // starts a new record for today with count 1.
            record = new DailyUploadRecord();
            record.setDate(tillDay);
            record.setCount(1);
        }
        String s = new Gson().toJson(record);
        appSession.setUploadRecord(s);
    }

    private boolean canUploadToday() {
        String recordJson = appSession.getUploadRecord();
        boolean can = true;
        try {
            DailyUploadRecord record = new Gson().fromJson(recordJson, DailyUploadRecord.class);
            int count = record.getCount();
            String tillDay = new SimpleDateFormat("yyyyMMdd").format(new Date());
            // Uploads are refused only when the stored day is today and its count is already 3 or
            // more; a record from an earlier day allows uploading again.
            can = !(record.getDate().equals(tillDay) && count >= 3);
        } catch (Exception e) {
        }

        // If the record cannot be read, can stays true, so a missing or broken record never blocks
        // an upload.
        return can;
    }


    /**
     * Daily upload counter serialised with Gson into the session's upload record; as the accessors
     * show, a holds the day key and b the count.
     */
    public static class DailyUploadRecord {
        // field names are the keys of the stored JSON record
        String a;
        int b;

        public String getDate() {
            return a;
        }

        public void setDate(String date) {
            this.a = date;
        }

        public int getCount() {
            return b;
        }

        public void setCount(int count) {
            this.b = count;
        }
    }
}
