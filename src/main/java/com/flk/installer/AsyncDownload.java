/*
 * Streams one URL into a .part file on a worker thread and renames it to the target path only
 * after the whole body has arrived, so the target file exists only once a download has completed.
 * Progress, success and failure reach the installer through a main-looper Handler. The `thread`
 * field is shared under the object's lock: a worker acts only while that field still holds its own
 * thread, so a cancel or a later start silences it.
 */
package com.flk.installer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

// Downloads the game data on a background thread and reports to the installer on the UI thread.
public class AsyncDownload implements Runnable {

	private final InstallerBaseActivity installer;
	private final String url;
	private final File localFile;
	private final File partFile;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	// The thread of the running download; null when none runs.
	private Thread thread;
	/**
	 * The worker waits between chunks while this is true and it is still the current thread.
	 */
	private boolean paused;

	public AsyncDownload(InstallerBaseActivity installer, String url, String localPath) {
		this.installer = installer;
		this.url = url;
		this.localFile = new File(localPath);
		this.partFile = new File(localPath + ".part");
	}

	public synchronized void startDownload() {
		paused = false;
		thread = new Thread(this, "AsyncDownload");
		thread.start();
	}

	public void cancelDownload() {
		synchronized (this) {
			if (thread == null)
				return;
			thread = null;
			paused = false;
			notifyAll();
			// Drops the progress that the stopped download still had queued.
			uiHandler.removeCallbacksAndMessages(null);
		}
		partFile.delete();
		// Called on the cancelling thread rather than posted, so it comes after the queued
		// progress has been dropped.
		installer.onDownloadCanceled();
	}

	// True when a running download was paused.
	synchronized boolean pauseDownload() {
		paused = thread != null;
		return paused;
	}

	// True when a paused download goes on.
	synchronized boolean resumeDownload() {
		if (!paused)
			return false;
		paused = false;
		notifyAll();
		return true;
	}

	@Override
	public void run() {
		Thread me = Thread.currentThread();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			long length = connection.getContentLengthLong();
			long done = 0;
			int percent = 0;
			byte[] buffer = new byte[8192];
			OutputStream out;
			// A cancelled download opens no file: the cancel has deleted it already.
			synchronized (this) {
				if (thread != me)
					return;
				out = new FileOutputStream(partFile);
			}
			try (out; InputStream in = connection.getInputStream()) {
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					synchronized (this) {
						while (paused && thread == me)
							wait();
						if (thread != me)
							return;
						// Posts only when the whole percent changes. Nothing is posted for an
						// unknown length (-1), which also avoids dividing by zero. For example,
						// 8192 of 300000 bytes gives 819200 / 300000 = 2.
						if (length > 0 && done * 100 / length != percent) {
							final int progress = percent = (int) (done * 100 / length);
							uiHandler.post(() -> installer.onDownloadProgressUpdated(progress));
						}
					}
				}
			}
			// A cancelled worker posts nothing here, and a failed rename reports a failure instead
			// of a start.
			if (finish(me))
				uiHandler.post(partFile.renameTo(localFile) ? installer::onGameCanStart : installer::onDownloadFailed);
		} catch (IOException | InterruptedException e) {
			Log.e("Installer", "Download failed: " + e);
			// Errors include a non-200 status and an interrupted wait; the partial file is removed
			// only if no cancel has already done so.
			if (finish(me)) {
				partFile.delete();
				uiHandler.post(installer::onDownloadFailed);
			}
		}
	}

	// Ends the download of the given thread, unless it was cancelled; tells whether it was still running.
	private synchronized boolean finish(Thread me) {
		if (thread != me)
			return false;
		thread = null;
		return true;
	}
}
