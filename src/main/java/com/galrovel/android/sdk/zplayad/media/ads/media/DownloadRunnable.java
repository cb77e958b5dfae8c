package com.galrovel.android.sdk.zplayad.media.ads.media;

import android.os.Environment;

import com.galrovel.android.sdk.zplayad.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 在后台线程下载文件
 *
 */
final class DownloadRunnable implements Runnable {

	private final String url;
	private MediaAD mediaAD;
	private final MediaAD.DownloadListener listener;

	DownloadRunnable(MediaAD ad, String url, MediaAD.DownloadListener listener) {
		this.mediaAD = ad;
		this.url = url;
		this.listener = listener;
	}

	@Override
	public final void run() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/.galrovel/galrovelAD/media/";
		File saveDirectory = new File(path);
		if (!saveDirectory.exists()) {
			if (!saveDirectory.mkdirs()) {
				mediaAD.onAdReady("下载失败");
				return;
			}
		}
		File saveFile;

		String time = String.valueOf(System.currentTimeMillis());

		String extension = AdManager.getFileExtension(url);

		saveFile = new File(saveDirectory + "/" + time + "." + extension);

		int contentLength;
		InputStream is = null;
		FileOutputStream fos = null;
		try {

			URL url = new URL(this.url);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			contentLength = connection.getContentLength();

			is = connection.getInputStream();

			byte[] buffer = new byte[2 * 1024];
			int count = 0;

			fos = new FileOutputStream(saveFile);

			// 逐段读取,同时逐段写入文件,即边下载边写入
			// 检测close标记，确保取消下载的行为可以及时停止
			int total = 0;
			while (((count = is.read(buffer)) != -1) && !this.mediaAD.closedWhileLoading) {
				fos.write(buffer, 0, count);
				int percentBefore = (int) (((float) total / contentLength) * 100);
				total += count; // 每读取一次,将读取的字节数叠加
				int percentNow = (int) (((float) total / contentLength) * 100);
				if (percentNow > percentBefore && this.listener != null
						&& this.mediaAD.activity != null) {

					// 在UI线程回调下载进度
					final int progress = percentNow;
					this.mediaAD.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listener.onProgress(progress);
						}
					});

				}
			}
			fos.flush();

			if (this.mediaAD.closedWhileLoading && saveFile.exists()) {
				saveFile.delete();
			} else {
				final String filePath = saveFile.getPath();
				if (this.listener != null && this.mediaAD.activity != null) {

					// 下载结束 在UI线程回调文件路径
					this.mediaAD.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listener.onDownloaded(filePath);
						}
					});
				}

			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			saveFile.delete();
			mediaAD.onAdReady("下载失败");
		} catch (ArithmeticException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
