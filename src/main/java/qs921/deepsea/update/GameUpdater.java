/*
 * Drives an in-app update: asks the user, downloads the APK to a fixed path on external storage,
 * checks its package name and signature, then starts the system installer or offers a retry. The
 * constructor prepares the confirm and progress dialogs and registers this object as the download
 * callback; updateGame then wires the confirm buttons and shows the dialog. Failures reported from
 * the download thread are routed through mHandler to build the retry dialog.
 */
package qs921.deepsea.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;

public class GameUpdater implements DownloadCallback {

	private final String downloadDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/ntogame";
	private final String apkName = "release.apk";
	private String url = "", md5 = "";
	private Activity activity;
	private String apkPath;
	private ProgressDialog.Builder builder;
	private WarnDialog.Builder dialogBuilder;
	private WarnDialog updateDialog;
	private ProgressDialog progressDialog;
	private DownloadTask task;
	private Downloader downloader;
	private UpdateCallback updateCallbackHolder;
	private DownloadCallback downloadCallback;

	public GameUpdater(Activity activity, UpdateConfig updateConfig) {
		this.activity = activity;
		url = updateConfig.getUrl();
		md5 = updateConfig.getMd5();
		dialogBuilder = new WarnDialog.Builder(activity);
		dialogBuilder.setLeftText(activity
				.getString(ResourceUtil.getStringId(activity, "nto_sh_update")));
		dialogBuilder.setMessage(activity
				.getString(ResourceUtil.getStringId(activity, "nto_sh_issure_update")));
		dialogBuilder.setRightText(activity
				.getString(ResourceUtil.getStringId(activity, "nto_sh_cancel")));
		updateDialog = dialogBuilder.Create();
		builder = new ProgressDialog.Builder(activity);
		progressDialog = builder.Create();
		// One task is reused across retries, so its completed and total lengths carry over between
		// attempts.
		task = new DownloadTask(apkName, downloadDir, url);
		downloader = new Downloader();
		setUpdateDownloadCallback(this);
	}

	/**
	 * The listeners are set after the dialog was created; the builder reads them at click time, so
	 * they still apply. The holder keeps the callback for the retry dialog's cancel button.
	 */
	public void updateGame(final UpdateCallback updateCallback) {
		updateCallbackHolder = updateCallback;
		dialogBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A first attempt never resumes; resume is passed as true only from the timeout
				// retry.
				downloader.downLoad(task, false, downloadCallback);
				progressDialog.show();
				dialog.dismiss();
			}
		});
		dialogBuilder.setnegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				updateCallback.callback(false);
			}
		});
		updateDialog.show();
	}

	@SuppressWarnings("deprecation")
	private void installApk(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + path),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void showUpdateFailDialog(Activity activity, final int errorType) {
		dialogBuilder = new WarnDialog.Builder(activity);
		dialogBuilder.setLeftText(activity
				.getString(ResourceUtil.getStringId(activity, "nto_sh_continue_download")));
		dialogBuilder.setMessage(activity
				.getString(ResourceUtil.getStringId(activity, errorType == 2
						? "nto_shsdk_request_time_out_tip" : "nto_sh_update_sign_error")));
		dialogBuilder.setRightText(activity
				.getString(ResourceUtil.getStringId(activity, "nto_sh_cancel")));
		dialogBuilder
				.setPositiveButton(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After a failed download the completed length is kept and the download
						// resumes; after a failed check it is reset to 0 and the whole file is
						// fetched again, still with a Range header from 0 because the total length
						// is already set.
						if (errorType == 2) {
							downloader = new Downloader();
							downloader.downLoad(task, true, downloadCallback);
						} else if (errorType == 0) {
							task.setCompletedLen(0);
							downloader = new Downloader();
							downloader.downLoad(task, false, downloadCallback);
						} else {
							task.setCompletedLen(0);
							downloader = new Downloader();
							downloader.downLoad(task, false, downloadCallback);
						}
						dialog.dismiss();
					}
				});
		dialogBuilder
				.setnegativeButton(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling also closes the progress dialog and reports false to the
						// caller of updateGame.
						dialog.dismiss();
						progressDialog.dismiss();
						updateCallbackHolder.callback(false);
					}
				});
		dialogBuilder.Create().show();
	}

	@Override
	public void onProgress(int percent) {
		builder.setProgress(percent);
	}

	@Override
	public void onDownloadResult(boolean success) {
		if (success) {
			SignChecker checker = new SignChecker();
			apkPath = downloadDir + "/" + apkName;
			switch (checker.compare(activity, apkPath, md5)) {
			case SIGN_DIFFERENT:
				Logger.i("签名不一致");
				mHandler.sendEmptyMessage(0);
				break;
			case APPID_DIFFERENT:
				Logger.i("包名不一致");
				mHandler.sendEmptyMessage(1);
				break;
			case AllSAME:
				installApk(activity, apkPath);
				break;
			}
		} else {
			Logger.i("网络读写超时");
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Created with the object, so it posts to the constructing thread's Looper; each code opens
	 * the matching retry dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				showUpdateFailDialog(activity, 0);
				break;
			case 1:
				showUpdateFailDialog(activity, 1);
				break;
			case 2:
				showUpdateFailDialog(activity, 2);
				break;
			}
		}
	};

	public void setUpdateDownloadCallback(DownloadCallback callback) {
		downloadCallback = callback;
	}
}
