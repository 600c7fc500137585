/*
 * A worker thread streams the "url" download in 8 KB chunks into a file named after the package in
 * external storage. After the file is closed, install is posted to the main thread, which opens
 * the package installer and stops the service. A failed download deletes the partial file and
 * stops the service without installing.
 */
package com.net.sordy.activity;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Downloads the new version from the "url" extra (sent by MainActivity's update dialog) and hands
 * the file to the package installer.
 */
public class UpdateService extends Service {
	/**
	 * Created along with the service on the main thread, so posted work runs there.
	 */
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra("url");
		final File file = new File(Environment.getExternalStorageDirectory(),
				getPackageName() + ".apk");
		new Thread() {
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URLConnection connection = new java.net.URL(url).openConnection();
					connection.setReadTimeout(100000);
					is = connection.getInputStream();
					fos = new FileOutputStream(file);
					byte buffer[] = new byte[8192];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					// Closed and nulled before posting, so the installer sees a complete file and
					// the finally block does not close it a second time.
					fos.close();
					fos = null;
					handler.post(new Runnable() {
						public void run() {
							install(file);
						}
					});
				} catch (Exception e) {
					Log.v("下载更新失败", "" + e);
					file.delete();
					stopSelf();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}.start();
		// Not restarted after the process is killed, so an interrupted download is simply dropped.
		return START_NOT_STICKY;
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
		stopSelf();
	}
}
