/*
 * Hosts the game in a Unity player activity and exposes public methods that mostly forward to the
 * ThirdSDKHelper singleton for analytics, sharing, payment, toolbar, online config and update
 * checks. Lifecycle callbacks also pass through to that helper, and resuming stops NotifyService,
 * which OnPauseWithTime starts. Photo upload is a chain: openPictureWebView shows a page in a
 * dialog, and a link containing "id=" sets picName and opens openPictureDialog. The gallery or
 * camera result reaches onActivityResult, which scales the image and writes it as a PNG, then
 * uploadFileInThread posts it on a background thread. That thread reports to mHandler with codes 1
 * (progress), 2 (success) and 3 (failure), which drive mProgressDialog on the main thread.
 */
package com.syverel.baba91;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syverel.ThirdSDK.ThirdSDKHelper;
import com.syverel.ThirdSDK.utils.Tools;
import com.umeng.update.UmengUpdateAgent;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * The activity itself, used wherever a Context is needed and cast back to Activity for the
	 * inflater and window manager.
	 */
	Context mContext = this;	
	/**
	 * Shown just before an upload starts and dismissed by mHandler at 100% progress, on success or
	 * on failure; it is not cancelable, so the user cannot close it while the upload runs.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult only handles results that carry
	 * one of these two codes.
	 */
	public static final int PHOTO_ZOOM = 1001;
	public static final int TAKE_PHOTO = 1002;
	/**
	 * Source image for the next upload: reset to the fixed cache file in onCreate and before a
	 * camera capture, and replaced by the picked file's path after a gallery pick.
	 */
	private String cachePath; // 拍照缓存图片路径
	
	/**
	 * Filename sent in the multipart part header; null until a page link containing "id=" has been
	 * clicked in openPictureWebView.
	 */
	private String picName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cachePath = Environment.getExternalStorageDirectory() + "/uploadcache.png";
		
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		ThirdSDKHelper.Instance().InitThirdSDK(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ThirdSDKHelper.Instance().UmengOnPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		stopNotifyService();
		ThirdSDKHelper.Instance().UmengOnResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		ThirdSDKHelper.Instance().ND91OnDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

			// Runs for every result, before the photo check, so the share login sees results
			// whatever their request code.
			ThirdSDKHelper.Instance().AuthorizeUmengSSO(requestCode, resultCode, data);
			if (resultCode == Activity.RESULT_OK && (requestCode == PHOTO_ZOOM || requestCode == TAKE_PHOTO)) {
				if (requestCode == PHOTO_ZOOM) {
					// The gallery returns a content Uri; Tools turns it into a file path so
					// BitmapFactory can decode it.
					Uri uri = data.getData();
			        cachePath = Tools.getAbsoluteImagePath(mContext, uri);
				}
		        
				// Without a network only a toast is shown; nothing is decoded or uploaded.
				if (!Tools.isNetworkConnected(mContext)) {
					Toast.makeText(mContext, "无网络连接", Toast.LENGTH_SHORT).show();
				}else{
					Bitmap oldB = BitmapFactory.decodeFile(cachePath);
					// An unreadable file gets the same failure toast as a failed upload, via code
					// 3.
					if (oldB == null) {
						mHandler.sendEmptyMessage(3);
						return;
					}
					int maxSize = 800;
					int newWidth = oldB.getWidth();
					int newHeight = oldB.getHeight();
					float scale = 1.0f;
					Log.i("eee", newHeight+"=="+newWidth);
					// The long side is capped at 800: a 1600x1200 image gives scale 0.5 and
					// 800x600, a 600x1000 image gives scale 0.8 and 480x800, and anything within
					// 800 keeps scale 1.0.
					if (oldB.getHeight() <= oldB.getWidth() && oldB.getWidth() > maxSize) {
						scale = (float)maxSize / (float)oldB.getWidth();
						newWidth = maxSize;
						newHeight = (int) (scale * oldB.getHeight());
					} else if (oldB.getHeight() > oldB.getWidth() && oldB.getHeight() > maxSize) {
						scale = (float)maxSize / (float)oldB.getHeight();
						newHeight = maxSize;
						newWidth = (int) (scale * oldB.getWidth());
					}
					Log.i("eee", scale+"=="+newHeight+"=="+newWidth+"=="+Environment.getExternalStorageDirectory()+ "/"+"uploadcache.png");
					Matrix matrix = new Matrix(); 
					matrix.postScale(scale, scale); 
					// The output size comes from the matrix; newWidth and newHeight are only
					// logged.
					Bitmap newB = Bitmap.createBitmap(oldB , 0, 0, oldB.getWidth(), oldB.getHeight(), matrix, true); 
					FileOutputStream fOut = null;
					try {
					    // The scaled image always goes to the fixed cache file, so a picked
					    // gallery file is read but never overwritten.
					    fOut = new FileOutputStream(new File(Environment.getExternalStorageDirectory()+ "/"+"uploadcache.png"));
					    // PNG is lossless, so the quality argument of 70 has no effect on the
					    // output.
					    newB.compress(Bitmap.CompressFormat.PNG, 70, fOut);
					    fOut.close();
					} catch (IOException e) {
						if (fOut != null) {
							try {
								fOut.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						mHandler.sendEmptyMessage(3);
						return;
					}
					
					// Shown before the thread starts so that progress messages land on a visible
					// dialog.
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
					uploadFileInThread(Environment.getExternalStorageDirectory()+"/"+"uploadcache.png","http://uploads.example/upload.php");
				}
			}
	}	
	
	public void OnBackClick(String delayTime)
	{
		Log.i("eee", "onbackClice-->"+delayTime);
		ThirdSDKHelper.Instance().ShowSystemQuitDialog(delayTime);
	}
	
	//显示反馈选项
	public void ShowFeedback(){
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.this, "暂未开放，敬请期待. . .", Toast.LENGTH_SHORT).show();
			}
		});
	}	
	
	public void ShowForum() {
		runOnUiThread(new Runnable() {
			public void run() {
				Uri uri = Uri.parse("http://bbs.18183.com/forum-babaqunaer-1.html?ADUIN=100000000&ADSESSION=1386222976&ADTAG=CLIENT.QQ.5275_.0&ADPUBNO=26274");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
	}
	
	//数据统计自定义事件
	public void CustomEvent(String eventID)
	{
		ThirdSDKHelper.Instance().UmengCustomEvent(eventID);
	}	
	
	public void CustomEvent(String eventID, String label)
	{
		ThirdSDKHelper.Instance().UmengCustomEvent(eventID, label);
	}	
	
	public String GetOnlineConfig(String keyValue)
	{
		// "key:true" becomes "key_" plus the version name, e.g. "key_1.2"; "key", "key:false" or
		// "key:" stay "key". Only the text after the first colon is checked, so "a:b:true" gives
		// "a".
		String[] keyWithFlag = keyValue.split(":");
		String s = null;
		if(keyWithFlag.length > 1 && keyWithFlag[1].length() > 0 && keyWithFlag[1].equals("true")){
			s = keyWithFlag[0] + "_" + Tools.getVersionName(mContext);
		}else{
			s = keyWithFlag[0];
		}
		Log.i("eee", "keyvalue=== " + s);
		String valueStr = ThirdSDKHelper.Instance().GetUmengOnlineConfig(s);
		Log.i("eee", "valueStr === " + valueStr);
		return valueStr;
	}

	//显示友盟分享
	public void ShowShare(String content, String path)
	{
		ThirdSDKHelper.Instance().ShowUmengShare(content, path);
	}
	
	//显示or隐藏91工具条
	public void ShowND91TooleBar(boolean bShow){
		ThirdSDKHelper.Instance().ND91ShowToolBar(bShow);
	}
	
	
	//支付
	public void MakePay(String itemID){
		ThirdSDKHelper.Instance().MakePay(itemID);
	}

	public void SetChannelAlipay(String name)
	{
	}
	
    public void SetChannelTele(String name){
    	ThirdSDKHelper.Instance().SetChannelTele(name);
    }
    
    public void SetSmsEnabled(final String content){
    	Log.i("eee", "SetSmsEnabled =" + content);
    	// The helper call is moved onto the UI thread whatever thread this is called from.
    	runOnUiThread(new Runnable() {
    		public void run() {
    			ThirdSDKHelper.Instance().SetSmsEnabled(content);
    		}
    	});    	
    }    
      
    
    //友盟服务器获取游戏公告
    public void GetOnlineNoticeText(){
    	ThirdSDKHelper.Instance().GetOnlineNoticeText();
    }
    
    
    //版本检测更新
    public void GetVersionCompareResult(){
    	ThirdSDKHelper.Instance().GetVersionCompareResult();
    }
    
    //开启定时提醒
    public void OnPauseWithTime(String delayTime) {
    	   	
    	 Intent startIntent = new Intent(this, NotifyService.class); 
         // parseInt throws NumberFormatException for text that is not an integer, and the service
         // is then not started.
         startIntent.putExtra("delayTime", Integer.parseInt(delayTime));
         startService(startIntent);
    }
    
    //停止提醒
    private void stopNotifyService(){ 
    	// Stopped on every resume, so the reminder started by OnPauseWithTime only runs while the
    	// activity is away.
    	Intent stopIntent = new Intent(this, NotifyService.class); 
        stopService(stopIntent);  
    }
    
    //获取网络可用
    public void GetNetAvailable(){
    	ThirdSDKHelper.Instance().GetNetAvailable();
    }
    
    //内部浏览器
    public void OpenWebView(String url){
    	ThirdSDKHelper.Instance().OpenWebView(url);
    }
    
    //写粘贴板
	public void WriteClipboard(final String dataStr){
		runOnUiThread(new Runnable() {
			public void run() {
				ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setText(dataStr);
			}
		});		
	}
	
	//统计广告事件
	public void SendADEventToServer(final String flag) {
		Log.i("eee", "ad event===" + flag);
		// The local count is updated on the calling thread; only the network send runs on a new
		// thread, so the caller is not blocked.
		Tools.addADCount(flag, mContext);
		
		new Thread(new Runnable() {
			public void run() {
				Tools.sendADEvent(flag, mContext);			
			}
		}).start();
	}
	
	//强制更新
	public void ForceUpdate(){
		runOnUiThread(new Runnable() {
			public void run() {
				Log.i("eee", "===forceupdate");
				UmengUpdateAgent.forceUpdate(mContext);
		    }
		}); 
	}
	
	//美图报名
	public void OpenGameActivityInfo(){
		runOnUiThread(new Runnable() {
			public void run() {
				// openPictureWebView posts to the main looper itself, so this extra hop onto the
				// UI thread is harmless.
				openPictureWebView("http://uploads.example/baoming/");
		    }
		}); 
	}
	
	/**
	 * Created in a field initialiser while the activity is constructed on the main thread, so
	 * handleMessage runs there and the upload thread reaches the dialog and toasts only through
	 * it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Progress is a percentage; at 100 the dialog closes even before the server has
				// answered.
				int i = msg.getData().getInt("progress");
				mProgressDialog.setProgress(i);

				if (i >= 100) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				break;
			case 2:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(mContext, "图片上传成功", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void uploadFileInThread(final String filePath, final String uploadUrl){
		Thread uploadThread = new Thread(){
			public void run(){
				// Multipart framing: the body is "--boundary", the part headers, a blank line, the
				// file bytes, then "--boundary--", with every line ending in CRLF.
				String end = "\r\n";
				String twoHyphens = "--";
				String boundary = "******";
				HttpURLConnection httpURLConnection = null;
				FileInputStream fis = null;
				
				try {
					
					URL url = new URL(uploadUrl);
					httpURLConnection = (HttpURLConnection) url.openConnection();
					
					httpURLConnection.setDoInput(true);
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setUseCaches(false);
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setConnectTimeout(6000);
					
					httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
					httpURLConnection.setRequestProperty("Charset", "UTF-8");
					httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
					
					DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
					dos.writeBytes(twoHyphens + boundary + end);   
					dos.writeBytes("Content-Disposition: form-data; name=\"file[]\"; filename=\"" + picName + "\"" + end);
					dos.writeBytes(end);
					
					fis = new FileInputStream(filePath);
					// available() on a local file stream is used as the file size for the
					// percentage.
					long total = fis.available();
					byte[] buffer = new byte[8192];
					int count = 0;
					int length = 0;
					while ((count = fis.read(buffer)) != -1) {
						dos.write(buffer, 0, count);
						length += count;
						Message msg = Message.obtain();
						msg.what = 1;
						// For a 20000-byte file and 8192-byte reads, this sends 40, 81 and 100; an
						// empty file sends no progress messages.
						msg.getData().putInt("progress", (int) ((length * 100) / total));
						mHandler.sendMessage(msg);
					}
					
					fis.close();
					dos.writeBytes(end);
					dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
					
					// The body must be complete before getInputStream, which sends the request and
					// waits for the response.
					dos.flush();
					
					InputStream is = httpURLConnection.getInputStream();
					InputStreamReader isr = new InputStreamReader(is, "utf-8");
					BufferedReader br = new BufferedReader(isr);
					// Only the first line of the response is read and then ignored; success is
					// reported whenever no exception occurs.
					br.readLine();
					
					dos.close();
					is.close();
					
					mHandler.sendEmptyMessage(2);
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including connection, file or response errors, ends in the
					// failure toast via code 3.
					mHandler.sendEmptyMessage(3);
				} finally {
					// Closes the file stream again on the normal path, where it is already closed,
					// and on error paths, where it may still be open.
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
				}
				super.run();
			}
		};
		uploadThread.start();
	}
	
	public void openPictureWebView(final String url){
		// Posted to the main looper so that the dialog and WebView are built on the UI thread even
		// when called from another thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				if (!Tools.isNetworkConnected(mContext)) {
					Toast.makeText(mContext, "无网络连接", Toast.LENGTH_SHORT).show();
				}else{
					final Dialog myDialog = new Dialog(mContext);
					myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// The web layout must contain a WebView with id web_view and an ImageButton
					// with id web_close.
					RelativeLayout layout = (RelativeLayout) ((Activity) mContext).getLayoutInflater().inflate(R.layout.web, null);
					WebView webView = (WebView) layout.findViewById(R.id.web_view);
					WebSettings webSettings = webView.getSettings();  
			        webSettings.setJavaScriptEnabled(true);  
			        webSettings.setBuiltInZoomControls(true);
			        webSettings.setSupportZoom(true);
			        
			        webView.requestFocus();  
			        webView.loadUrl(url);
			        
			        webView.setWebViewClient(new WebViewClient(){

			        	@Override
			        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
			        		Log.i("eee", "url=== " + url);
			        		// picName takes the text after the last '=': "...?id=42" gives
			        		// "42xsd.png", but "...?id=42&x=7" gives "7xsd.png".
			        		if (url.contains("id=")) {
			        			picName = url.substring(url.lastIndexOf("=")+1) + "xsd.png";
								Log.i("eee", "picName=== " + picName);
								openPictureDialog();
								myDialog.dismiss();
							}  
			        		// Returning true stops the WebView from loading any clicked link, with
			        		// or without "id=".
			        		return true;
			        	}
			        });
			        
			        ImageButton closeBtn = (ImageButton) layout.findViewById(R.id.web_close);
			        closeBtn.setOnClickListener(new View.OnClickListener() {
			        	
			        	@Override
			        	public void onClick(View v) {
			        		myDialog.dismiss();
			        	}
			        });
					myDialog.setContentView(layout);
					myDialog.show();
					
					Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
					// The size is set after show(); a 1080x1920 display gives a 972x1728 dialog.
					myDialog.getWindow().setLayout(d.getWidth()*9/10, d.getHeight()*9/10);
				}
				
			}
		}) ;
	}
	
	public void openPictureDialog(){
		AlertDialog.Builder selectPicDig = new AlertDialog.Builder(mContext);
		selectPicDig.setTitle("选择图片");
		// Not cancelable, so only one of the three buttons can close it.
		selectPicDig.setCancelable(false);
		selectPicDig.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel still shows the sign-up success toast, so signing up counts as done
				// without a picture.
				Toast.makeText(mContext, "报名成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		selectPicDig.setPositiveButton("图库", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
				 intent.setType("image/*");
				 // A chooser lets the user pick the app that supplies the image; the result comes
				 // back with PHOTO_ZOOM.
				 Intent wrapperIntent = Intent.createChooser(intent, null); 
				 startActivityForResult(wrapperIntent, PHOTO_ZOOM);
				 dialog.dismiss();
			}
		});
		
		selectPicDig.setNeutralButton("相机", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The camera is offered only when external storage is mounted, because its output
				// goes to a file there.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	            {
	                // the camera always writes to the cache file, not to a previously picked gallery image
	                cachePath = Environment.getExternalStorageDirectory() + "/uploadcache.png";
	                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cachePath)));
	                startActivityForResult(intent, TAKE_PHOTO);
	                dialog.dismiss();
	            }else{
	                Toast.makeText(mContext, "SD卡不存在",Toast.LENGTH_SHORT).show();
	            }
			}
		});
		selectPicDig.create().show();
	}
	
	/**
	 * Returns an empty string when external storage is not mounted.
	 */
	public static String getSDCardPath() {
		String sdcardPath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdcardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		Log.i("eee", "sdcardpath == " + sdcardPath);
		return sdcardPath;
	}
	
	public String GetPurchaseType()
	{
		// Stays "other" when the helper reports none of the three known carrier types.
		String type = "other";

		ThirdSDKHelper.MobileType mobileType = ThirdSDKHelper.CurMobileType();
		if(mobileType == ThirdSDKHelper.MobileType.MOBILE_TYPE_CU){
			type = "unicom";
		}else if(mobileType == ThirdSDKHelper.MobileType.MOBILE_TYPE_CMCC){
			type = "cmcc";
		}else if(mobileType == ThirdSDKHelper.MobileType.MOBILE_TYPE_CT){
			type = "tele";
		}
		Log.i("eee", "GetPurchaseType == " + type);
		return type;
	}
	
	public void CallPhone(final String phoneNum){
		runOnUiThread(new Runnable() {
			public void run() {
				// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
				// call to the user.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNum));
				startActivity(intent);
			}
		});
	}
}
