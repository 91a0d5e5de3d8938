/*
 * Base installer screen. On create it derives the game-data file name and URL from the device GPU,
 * then either starts the game at once when the file is already present or shows the no-data state.
 * Subclasses supply the names, URLs and UI callbacks, and the activity's own pause and resume
 * pause and resume a running download.
 */
package com.flk.installer;

import java.io.File;

import android.app.Activity;
import android.os.Bundle;

public abstract class InstallerBaseActivity extends Activity {

	// The status given to onInstallerInit when the game data is not on the device yet.
	public static final int INIT_STATUS_NO_GAME_DATA = 0;

	// The game-data file on the device, in the app's external files folder.
	protected String GAME_DATA_LOCAL_PATH;

	protected AsyncDownload asyncDownload;

	public abstract String getRemoteGameDataApkFilename(int gpuCode);

	public abstract String getGameDataUrl(int gpuCode);

	protected abstract void onInstallerInit(int initStatus);

	protected abstract void onDownloadProgressUpdated(int newProgressValue);

	protected abstract void onDownloadCanceled();

	protected abstract void onDownloadFailed();

	protected abstract void onDownloadPaused();

	protected abstract void onDownloadResumed();

	protected abstract void onGameCanStart();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int gpuCode = InstallerUtils.getGpuCode();
		String fileName = getRemoteGameDataApkFilename(gpuCode);
		// The system property installer.gameDataUrl, when set, points the installer at another server.
		String url = System.getProperty("installer.gameDataUrl", getGameDataUrl(gpuCode)) + fileName;
		GAME_DATA_LOCAL_PATH = new File(getExternalFilesDir(null), fileName).getPath();
		asyncDownload = new AsyncDownload(this, url, GAME_DATA_LOCAL_PATH);

		if (new File(GAME_DATA_LOCAL_PATH).exists())
			onGameCanStart();
		else
			onInstallerInit(INIT_STATUS_NO_GAME_DATA);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (asyncDownload.pauseDownload())
			onDownloadPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate; with nothing paused, it reports nothing.
		if (asyncDownload.resumeDownload())
			onDownloadResumed();
	}
}
