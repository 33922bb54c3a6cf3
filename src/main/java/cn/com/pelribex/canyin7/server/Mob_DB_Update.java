/*
 * Downloads and installs a newer menu database archive, with every UI change done in handleMessage
 * by message number. On start, message 5 fetches info.xml through AsyncTextLoader. onResult stores
 * the text and posts 6, which reads the first archive's version and creation time and clicks
 * update by itself when that version differs from the session's. The update click runs
 * downloadArchive on a new thread, which streams the zip to external storage and posts 1 per
 * chunk, 2 and 4 when done, or 3 on failure. Message 4 records the version, closes the database,
 * unzips over it, reopens it through the session and syncs the point data again.
 */
package cn.com.pelribex.canyin7.server;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelribex.canyin7.AsyncTextLoader;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.callback.StringCallback;
import cn.com.pelribex.canyin7.database.DataSyncManager;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.LoadingDialog;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.XmlUtils;
import cn.com.pelribex.canyin7.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 档案更新页面
 */

public class Mob_DB_Update extends TCSLActivity implements StringCallback {

    private TextView titleText, newVersionText, nowVersionText, loadInfoText;
    private Button updateButton;
    private ProgressBar progressBar;

    private Handler messageHandler;
    private LoadingDialog loadingDialog;
    /**
     * Always this activity, passed to AsyncTextLoader so that onResult receives the text of
     * info.xml.
     */
    private StringCallback resultListener;

    /**
     * Written by message 6 and read by message 4. An empty archiveVersion means no archive info
     * has been parsed yet.
     */
    private String archiveCreateTime;
    private String archiveVersion = "";
    /**
     * Written by the download thread and read in message 1 to work out the percentage. totalBytes
     * comes from the Content-Length header.
     */
    private int downloadedBytes, totalBytes;
    
    private int retryLimit = 2;
    private ConfirmDialog tipHelper;
    private DatabaseHelper dbHelper;
    /**
     * Passes the info text from onResult to message 6.
     */
    private String xmlContent = "";

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.db_update);
        
        bindViews();
        // initState posts message 5, and that message is handled only after onCreate returns. By
        // then bindListeners has run, so the performClick in message 6 reaches the real listener.
        initState();
        bindListeners();
    }
    
    private void initState() {     	
    	
    	messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 更新下载进度
                    case 1: 
                    {
                        // The 100L makes the product long, because int would overflow beyond about
                        // 21 MB. For example, 512 of 2048 bytes gives 51200 / 2048 = 25%.
                        long downloadedPer = downloadedBytes * 100L / totalBytes;
                        // 按百分比更新进度条
                        loadInfoText.setText("菜品档案下载中 " + downloadedPer + "%");         
                        progressBar.setProgress((int) downloadedPer);                    
                        break;
                    }
                    // 下载完成
                    case 2: 
                    	// Shows the button again and resets the progress bar for the next run.
                    	// Message 4 is queued after this one and does the install.
                    	setUpdateButtonVisible(true);
                    	// 重新初始化
                    	progressBar.setVisibility(View.INVISIBLE);
                        progressBar.setProgress(0);
                        loadInfoText.setText(getResources().getString(R.string.DownloadAccomplish));               	
                        break;
                    // 下载时网络中断,超时等情况的技术处理
                    case 3: 
                    	setUpdateButtonVisible(true);
                        progressBar.setVisibility(View.INVISIBLE);
                        loadInfoText.setText(getResources().getString(R.string.NetworkError));
                        break;
                    // 更新档案
                    case 4:
                    {
                    	// A failed unzip puts the old version back, so the update is offered again.
                    	String oldVersion = appSession.getDbVersion();
                    	// With no parsed version, this posts 5 to fetch the info again, but it
                    	// still goes on to unzip below without changing the stored version.
                    	if (archiveVersion.equals("") == true)                    		
                    		messageHandler.sendEmptyMessage(5);
                    	else 
                    	{                		                    	
                    		appSession.setDbVersion(archiveVersion);
                    		appSession.setDbTime(archiveCreateTime);
                    		if (appSession.getDbVersion().equals("") == false) {
								// 档案信息
                    			nowVersionText.setText(String.format(getResources().getString(R.string.NowVersion), 
                            		appSession.getDbVersion(), appSession.getDbTime()));
                    		}
                    	}
                    	    
                        // sdcard档案文件
                    	File zipFile = new File(Environment.getExternalStorageDirectory() 
                    			+ java.io.File.separator + "tcslSystem"
                    			+ java.io.File.separator + "TCSLData.zip");
                    	                        
                        // getDatabasePath gives the file path of TCSLMenu.db. Its parent folder is
                        // where the archive is unpacked.
                        File dirFile = new File(getDatabasePath("TCSLMenu.db").getAbsolutePath());
                        // 解压缩（先关闭旧档案，解压后重新打开）
                        dbHelper.close();
	                	try {
	                        // The same archive is unpacked twice: into the database folder and
	                        // next to the zip on external storage.
	                        ZipUtils.unzip(zipFile, dirFile.getParentFile().getAbsolutePath());
	                        ZipUtils.unzip(zipFile,  zipFile.getParentFile().getAbsolutePath());	                       
						} catch (ZipException e) {						
							e.printStackTrace();
							appSession.setDbVersion(oldVersion);
						} catch (IOException e) {						
							e.printStackTrace();
							appSession.setDbVersion(oldVersion);
						}	
	                	// The database is reopened whether or not the unzip worked, and dbHelper
	                	// is replaced with the new instance.
	                	appSession.initDataDb(getApplicationContext());
	                	dbHelper = appSession.getDataDb(getApplicationContext());
	                	
						Cursor c = null;
	                    c = dbHelper.query("select MobileVersion  as value from DBVersion ", null);
	                    try {
	            		    if (c.moveToNext()) {
						        c.getInt(0);
	            		    }
	                    } finally {
	            		    // The cursor is closed in finally, so it is released even if reading
	            		    // the row throws.
	            		    c.close();
	                    }

		                // 重新读取
		                DataSyncManager.getInstance().syncPointData(getApplicationContext());
                        break;
                     }
                     // 获取最新档案信息
                     case 5:   	                           			                  
                   	 // The info address is built from the session's server IP on port 9000. The
                   	 // loading dialog stays up until onResult dismisses it.
                   	 AsyncTextLoader.load(resultListener, 	                		
                            "HTTP://" + appSession.getServerIp() + ":9000/info.xml");
                     loadingDialog.show();                		
                     break;
                     case 6:
                     {
                    	try 
                    	{
                    		// Reads archives, then its first child, then the version and
                    		// createTime attributes. The loop always runs once for index 0. Any
                    		// failure, such as bad XML or a missing archives element, shows the
                    		// tip below instead.
                    		Document doc = XmlUtils.parse(xmlContent);
                    		Element documentElement = doc.getDocumentElement();
                    		NodeList archivesItem = documentElement.getElementsByTagName("archives").item(0).getChildNodes();
                    		for (int i = 0; i < 1; i ++) // 默认显示第一个档案
                    		{
                    			Element entries = (Element)archivesItem.item(i);
                    			archiveVersion = entries.getAttribute("version");
                    			archiveCreateTime = entries.getAttribute("createTime");
                    			newVersionText.setText(String.format(getResources().getString(R.string.NewVersion), 
                    					archiveVersion, archiveCreateTime));
                    			
                    			break;
                    		} 
                    		// The update starts by itself only for a non-empty version different
                    		// from the stored one. For example, info "12" against a stored "11"
                    		// clicks update, while "11" against "11" does nothing.
                    		if (archiveVersion.equals("") == false && archiveVersion.equals(appSession.getDbVersion()) == false)
                    		{
                    			updateButton.performClick();                    			
                    		}                    		
                    	} catch (Exception ex)
                    	{
                    		tipHelper.showMessage("未检测到最新档案版本。");
                    	}
                    	break;
                    }  
                }
            }
        };
       
        // The listener and the dialog must be set before message 5 is posted, because that case
        // uses both.
        resultListener = this;    	
    	loadingDialog = new LoadingDialog(this);
        // Relaxes the thread policy for the main thread, where message 4 does file and database
        // work.
        enableStrictMode();
        
        messageHandler.sendEmptyMessage(5);
        
    	// 档案信息
    	if (appSession.getDbVersion().equals("") == false) {
    		nowVersionText.setText(String.format(getResources().getString(R.string.NowVersion), 
            		appSession.getDbVersion(), appSession.getDbTime()));   
    	}
        
    	// dbHelper is the database that message 4 closes before unzipping and then replaces.
    	dbHelper = appSession.getDataDb(this);
    	tipHelper = new ConfirmDialog(this);
    	
    }
    
    /**
     * 绑定视图
     */
    private void bindViews() {
    	updateButton = (Button)findViewById(R.id.btn_update);    	  
    	nowVersionText  = (TextView)findViewById(R.id.tv_db_now_info);
    	newVersionText = (TextView)findViewById(R.id.tv_db_new_info);
    	progressBar = (ProgressBar) this.findViewById(R.id.pb_loading);
    	loadInfoText = (TextView) this.findViewById(R.id.tv_load_info);
    	titleText = (TextView)this.findViewById(R.id.tv_title);
    	titleText.setText(getResources().getString(R.string.DBUpdate));
    }
        
    private void bindListeners() {
    	updateButton.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {           	
            	// A second click within 500 ms is ignored, and the automatic performClick passes
            	// through the same guard.
            	if (RepeatCallGuard.isRepeatedCall(500)) {
                    return;
                }            	
            		           	            	
                // The button stays hidden during the download and comes back through message 2 or
                // 3.
                setUpdateButtonVisible(false);
                downloadArchive("HTTP://" + appSession.getServerIp() + ":9000/db/TCSLData.zip");
            }
        });
    }
    
    /**
     * 显示更新按钮
     */
    private void setUpdateButtonVisible(Boolean value) {
    	updateButton.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * 下载档案文件
     */
    protected void downloadArchive(final String downloadAddress) { 
    	final String url = downloadAddress;
    	
    	progressBar.setVisibility(View.VISIBLE);
    	// The count is reset on each attempt so the completion check compares only this download.
    	downloadedBytes = 0;
  	
    	new Thread() {    	
    		@Override
    		public void run() {
    			HttpClient client = new DefaultHttpClient();
    			HttpGet get = new HttpGet(url);
    			InputStream inputStream = null;
    			
    			try { 
    				URL sourceUrl = new URL(url);
    				HttpURLConnection connection = (HttpURLConnection)sourceUrl.openConnection();
    				connection.connect();    				
    				// Content-Length is read from a separate connection. It is -1 when unknown,
    				// and then the completion check below fails and posts 3.
    				totalBytes = connection.getContentLength();
    				
	    			HttpResponse response = client.execute(get);	    			
	    			HttpEntity entity = response.getEntity();
	    		    long length = entity.getContentLength();
	    		    inputStream = entity.getContent();
	    		              		    
	    		    // A body of 1000 bytes or less, an unknown length (-1) or no stream is treated
	    		    // as a failure and posts 3.
	    		    if (length > 1000 && inputStream != null) {		    		    	 		        	     		        
	    		        // This path must match the zip that message 4 unpacks.
	    		        File archiveFile = new File(Environment.getExternalStorageDirectory(), 
	    		        		"tcslSystem" + File.separator + "TCSLData.zip");
	    		        
                        FileOutputStream fos = new FileOutputStream(archiveFile);
                        {
                            
                        	// Reads in 1 KB chunks and posts a progress message after each one, so
                        	// a 2048-byte file posts message 1 twice.
                        	byte[] buffer = new byte[1024];
  
                            int bytesRead = 0;
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, bytesRead);
                                downloadedBytes += bytesRead;
                                messageHandler.sendEmptyMessage(1);	                                
                            }

                        	if (fos != null) {
                        		fos.flush();
           					    fos.close(); 
	           	            }	                                          					    
                        }

	    		        if (inputStream != null) {
	    		    	    inputStream.close();
	    		        }
	    		    } else { 
	    		    	messageHandler.sendEmptyMessage(3);
	    		    }	

	    		    // 完成信息	    		    
	    		    if (totalBytes == downloadedBytes) {
	    		    	// The download counts as complete only when the bytes written equal the
	    		    	// header length. Messages 2 and 4 are queued in that order, so the UI
	    		    	// reset comes before the install.
	    		    	messageHandler.sendEmptyMessage(2);
	    		    	messageHandler.sendEmptyMessage(4);    		    
	    		    }	else
	    		    	messageHandler.sendEmptyMessage(3);
    			}  catch (Exception ex) {
    				// Any exception on this thread, whether from the network or the file, is
    				// reported to the UI as message 3.
    				messageHandler.sendEmptyMessage(3);
    			}
    		}
    	}.start();
    }  
    
    // 允许在主线程访问网络
    private void enableStrictMode() {
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

	@Override
	public void onResult(String xmlContent) {
		// Dismisses the dialog that message 5 showed, then posts 6 so the parsing and view updates
		// run in handleMessage.
		loadingDialog.dismiss();
		this.xmlContent = xmlContent;
		messageHandler.sendEmptyMessage(6);
	}
	
	public void backClick(View v){
		finish();
	}
	
    /**
     * 返回键
     */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Finishes without setResult and without the slide animation the other pages use.
			finish();				 
        }
        return super.dispatchKeyEvent(event);
	}	
}
