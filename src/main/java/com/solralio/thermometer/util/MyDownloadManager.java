/*
 * Wraps the system DownloadManager to fetch an update file into a folder on external storage and
 * report back through a caller-supplied Handler. download enqueues the request and records its id.
 * While registered between onResume and onPause, a content observer triggers updateView, which
 * posts one progress message per recorded id. A broadcast receiver, registered in the constructor
 * and removed in onDestroy, posts an install message with the file's absolute path once a download
 * finishes successfully. The UpdateInfo given to download is shared state that the receiver later
 * reads for the file name.
 */
package com.solralio.thermometer.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solralio.thermometer.model.UpdateInfo;

import java.io.File;
import java.util.ArrayList;

public class MyDownloadManager {
	public static final int WHAT_GOTO_INSTALL = 55;
	public static final int UPDATE_DOWNLOAD_STAUS = 111;
	private DownloadManager downloadManager;
	private DownloadChangeObserver downloadObserver;
	private CompleteReceiver completeReceiver;
	/**
	 * Ids of every download this instance enqueued, in order; updateView reports each one, and
	 * nothing here removes them.
	 */
	private ArrayList<Long> dlIDs;
	private Handler hanlder;
	private Context mContext;
	private String mFileDir;
	private UpdateInfo mInfo;
	private DownloadManagerPro downloadManagerPro;
	private SharedPreferences sp;

	public MyDownloadManager(Handler hanlder, Context mContext, String fileDir) {
		this.mContext = mContext;
		sp = mContext.getSharedPreferences("Shared_Name", Context.MODE_PRIVATE);
		this.mFileDir = fileDir;
		this.hanlder = hanlder;
		dlIDs = new ArrayList<Long>();
		downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadObserver = new DownloadChangeObserver();
		completeReceiver = new CompleteReceiver();
		// Registered in the constructor rather than in onResume, so a completion broadcast that
		// arrives while paused is still handled; onDestroy must be called to balance it.
		mContext.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		downloadManagerPro = new DownloadManagerPro(downloadManager);
	}

	public void onResume() {
		// The observer fires on any change under this URI, including descendant URIs since the
		// flag is true; each call must be paired with onPause.
		mContext.getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI, true, downloadObserver);
	}

	public void onPause() {
		mContext.getContentResolver().unregisterContentObserver(downloadObserver);
	}

	public void onDestroy() {
		mContext.unregisterReceiver(completeReceiver);
	}

	private long initDataAndDownload(String apkUrl, String fileName, String dlTitle) {
		// The folder is resolved under external storage using the current mFileDir and created if
		// absent, so the request never points at a missing directory.
		File folder = new File(Environment.getExternalStorageDirectory(), mFileDir);
		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdirs();
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
		request.setDestinationUri(Uri.fromFile(new File(folder, fileName)));
		request.setTitle(dlTitle);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(true);
		// Returns the id the system assigns; the receiver and updateView later look up status by
		// this id.
		return downloadManager.enqueue(request);
	}

	class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// A broadcast with no id extra yields -1. mInfo must already have been set by
			// download, because its file name is read below.
			if (downloadManagerPro.getStatusById(completeDownloadId) == DownloadManager.STATUS_SUCCESSFUL) {
				final String name = mInfo.getFileName();
				if (name != null) {
					new Thread() {
						@Override
						public void run() {
							// Rebuilt from the same storage root and mFileDir used when enqueuing,
							// so calling setFileDir between download and completion makes this
							// path differ from the saved file.
							String apkFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
									+ File.separator + mFileDir + File.separator + name;
							Message msg = Message.obtain();
							msg.what = WHAT_GOTO_INSTALL;
							msg.obj = apkFilePath;
							hanlder.sendMessage(msg);
						}
					}.start();
				}
			}
		}
	}

	class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver() {
			// Passing the handler makes onChange run on that handler's thread.
			super(hanlder);
		}

		@Override
		public void onChange(boolean selfChange) {
			updateView();
		}
	}

	public String getFileDir() {
		return mFileDir;
	}

	public void setFileDir(String fileDir) {
		this.mFileDir = fileDir;
	}

	public void updateView() {
		for (int i = 0; i < dlIDs.size(); i++) {
			long[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(dlIDs.get(i));
			// Each message carries the long[] from getBytesAndStatus as obj, so the handler gets
			// one message per tracked download on every change.
			Message msg = hanlder.obtainMessage(UPDATE_DOWNLOAD_STAUS, bytesAndStatus);
			hanlder.sendMessage(msg);
		}
	}

	public void download(UpdateInfo info) {
		this.mInfo = info;
		// Only the unmounted state blocks the download: a toast is shown and no id is recorded.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
			Toast.makeText(mContext, "需要安装SD卡才能下载！", Toast.LENGTH_SHORT).show();
		} else {
			String apkUrl = info.getDlUrl();
			// The file name is the URL text after the last slash, so a URL ending in
			// /files/app.apk gives app.apk; the same name is used as the notification title.
			String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
			long id = initDataAndDownload(apkUrl, fileName, fileName);
			dlIDs.add(id);
			mInfo.setFileName(fileName);
			mInfo.setDownloadID(id);
		}

	}
}
