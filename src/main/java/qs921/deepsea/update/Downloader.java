/*
 * Downloads a task's URL into its file on a new background thread, resuming from the task's
 * completed length once a total length is known. Progress percentages go to the callback at most
 * about every 200 ms, and the result is reported once at the end.
 */
package qs921.deepsea.update;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

	private boolean cancelled;

	private int startLen = 0;

	public void downLoad(final DownloadTask task, final boolean resume,
			final DownloadCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RandomAccessFile oSavedFile = null;
				HttpURLConnection oConnection = null;
				try {
					File path = new File(task.getPath());
					if (!path.exists())
						path.mkdirs();
					File file = new File(task.getPath() + "/" + task.getName());
					oSavedFile = new RandomAccessFile(file,
							"rwd");
					oConnection = (HttpURLConnection) new URL(
							task.getUrl()).openConnection();
					oConnection.setConnectTimeout(60 * 1000);
					oConnection.setReadTimeout(60 * 1000);
					oConnection.setRequestMethod("GET");
					// getHeaderField connects implicitly, so a first download sends no Range
					// header; later runs ask for bytes=completed-total, e.g. bytes=1000-5000.
					if (task.getContentLen() == 0)
						task.setContentLen(Long.parseLong(oConnection
								.getHeaderField("content-length")));
					else {
						String sProperty = "bytes=" + task.getCompletedLen()
								+ "-" + task.getContentLen();
						oConnection.setRequestProperty("Range", sProperty);
					}
					// Truncating to the completed length and seeking there makes new bytes
					// overwrite anything past the resumed prefix.
					oSavedFile.setLength(task.getCompletedLen());
					oSavedFile.seek(task.getCompletedLen());
					oConnection.connect();

					BufferedInputStream bis = new BufferedInputStream(
							oConnection.getInputStream());
					int hasRead = 0;
					byte[] buffer = new byte[8192];
					long mark = System.currentTimeMillis();
					startLen = (int) task.getCompletedLen();
					while (!cancelled && -1 != (hasRead = bis.read(buffer))) {
						oSavedFile.write(buffer, 0, hasRead);
						task.setCompletedLen(task.getCompletedLen() + hasRead);

						int completedLen = (int) task.getCompletedLen();
						long now = System.currentTimeMillis();
						if (now - mark > 200) {
							int percent;
							// A range response's content-length counts only the remaining bytes,
							// so resume adds startLen back: with startLen 1000, header 4000 and
							// 3000 done, percent is 3000*100/5000 = 60.
							if (resume) {
								percent = (int) ((completedLen * 100.0f / (startLen + Long
										.parseLong(oConnection
												.getHeaderField("content-length")))));
							} else {
								percent = (int) ((completedLen * 100.0f / Long
										.parseLong(oConnection
												.getHeaderField("content-length"))));
							}
							if (callback != null)
								callback.onProgress(percent);

							Log.i("SHLog", "进度" + completedLen);
							mark = now;
						}
					}
					// Success is reported only when the stream ended; a loop stopped by the cancel
					// flag reports nothing.
					if (-1 == hasRead && callback != null)
						callback.onDownloadResult(true);
				} catch (IOException | NumberFormatException e) {
					if (callback != null)
						callback.onDownloadResult(false);
					e.printStackTrace();
					Log.i("SHLog", e.toString());
				} finally {
					try {
						if (oSavedFile != null)
							oSavedFile.close();
					} catch (IOException e) {
					}
					if (oConnection != null)
						oConnection.disconnect();
				}
			}
		}).start();
	}
}
