/*
 * Runs a landscape installer screen that downloads a GPU-specific game data package and then opens
 * the game launcher. getRemoteGameDataApkFilename and getGameDataUrl turn a GPU code into the
 * package name and the folder it comes from. onInstallerInit binds the four views, and the click
 * handler and download callbacks switch them between an idle state and a downloading state. OK
 * starts the inherited asyncDownload and Cancel stops it. The click and progress handlers use the
 * fields set in onInstallerInit, so they need that call to have run first.
 */
package com.torleRix.installer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flk.installer.InstallerBaseActivity;
import com.flk.installer.InstallerUtils;
import com.flk.unityLauncher.CustomUnityPlayerProxyActivity;
import com.nuoxygen.monsterofpuppets.R;

public class InstallerActivity extends InstallerBaseActivity implements View.OnClickListener{
	
	private TextView msgTxtView;
	private Button btnOk;
	private Button btnCancel;
	private ProgressBar progressBar;
	
	/**
	 * Holds the name of the last package picked. The initial text stays only until
	 * getRemoteGameDataApkFilename first runs.
	 */
	private String chosenFilename= "Error!!!"; 
	
	@Override
	public String getRemoteGameDataApkFilename(int gpuCode ) {
		
		String remoteGameDataApkFilename;
		// For example, code 7 gives "MoP_100_gameData_PowerVR.apk", and codes such as 0 or 9 fall
		// to the generic package. Only the default branch logs its pick.
		switch(gpuCode){
		
			//Snapdragon
			case 6:
				chosenFilename="MoP_100_gameData_Snapdragon.apk";
				remoteGameDataApkFilename=chosenFilename;
				break;	
			
			//PowerVR
			case 7:
				chosenFilename="MoP_100_gameData_PowerVR.apk";
				remoteGameDataApkFilename=chosenFilename;
				break;	
				
			//Tegra
			case 8:
				chosenFilename="MoP_100_gameData_Tegra.apk";
				remoteGameDataApkFilename=chosenFilename;
				break;					
							
			//Generic: any other GPU gets the generic game data.
			default:
				chosenFilename="MoP_100_gameData_Generic.apk";
				Log.i("Installer", "The Installer picked the game data: " + chosenFilename);
				remoteGameDataApkFilename=chosenFilename;
				break;				
						

		}
		
		return remoteGameDataApkFilename;
	}

	@Override
	public String getGameDataUrl(int gpuCode) {
		// Every GPU code gets the same folder, because gpuCode is not read here. Only the filename
		// differs between GPUs.
		return "https://www.studio.example/Apps/Mop/100/";
	}
    

	@Override
	protected void onInstallerInit(int initStatus) {
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.installer_main);
		
		Log.d("Installer", "onInstallerInit( ) called!");
			
		// A missing view is only logged. The listener registrations below skip any button that is
		// null.
		btnOk = findViewById(R.id.installerBtnOk);
		if (btnOk==null)
			Log.e("Installer", "Installer layout ERROR! btnOk is NULL");
		

		btnCancel = findViewById(R.id.installerBtnCancel);
		if (btnCancel==null)
			Log.e("Installer", "Installer layout ERROR! btnCancel is NULL");
		
		progressBar= findViewById(R.id.installerProgressBar);
		if (progressBar==null)
			Log.e("Installer", "Installer layout ERROR! progressBar is NULL");
		
		msgTxtView = findViewById(R.id.installerMsgTxtView);
		if (msgTxtView==null)
			Log.e("Installer", "Installer layout ERROR! msgTxtView is NULL");
		
		if (btnOk != null)
			btnOk.setOnClickListener(this);
		
		if (btnCancel != null)
			btnCancel.setOnClickListener(this);				
			
	}

	@Override
	public void onClick(View v) {
		
		if (v == btnOk){
			
			// If storage is unavailable, a non-cancelable dialog appears whose only button just
			// closes it. The download does not start and the screen stays idle.
			if (!InstallerUtils.isExternalStorageAvailable()){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setCancelable(false)
				.setMessage(R.string.installer_externalStorage_error)
				.setPositiveButton(R.string.installer_btnStartDownload, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						//Nothing to do: the dialog just closes.
					}
				});
				builder.show();		
			}
			else{			
				// This switches to the downloading state: OK is hidden, the progress bar shows
				// from 0 with Cancel next to it, and then the download starts.
				btnOk.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(0);
				btnCancel.setVisibility(View.VISIBLE);
				msgTxtView.setText(getString(R.string.installer_download_progress));
				Log.d("Installer", "onClick( ) => btnOk => starting download!");
				
				asyncDownload.startDownload();
			}
		}
		
        else if (v == btnCancel) 
        	cancelDownload();
	}

	/**
	 * Stops the download and restores the idle state: OK is visible, the progress bar and Cancel
	 * are hidden, and the prompt text returns. The failure dialog calls this too, so a failed
	 * download ends in the same idle state.
	 */
	private void cancelDownload() {
		asyncDownload.cancelDownload();

		btnOk.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
		msgTxtView.setText(getString(R.string.installer_download_allow));
		Log.d("Installer", "onClick( ) => btnCancel");
	}

	@Override
	protected void onDownloadProgressUpdated(int newProgressValue) {
		// The value goes straight to the bar. onClick resets the bar to 0 before each new
		// download.
		progressBar.setProgress(newProgressValue);		
	}

	@Override
	protected void onDownloadCanceled() {
		Log.d("Installer", "onDownloadCanceled() called!");				
	}

	@Override
	protected void onDownloadFailed() {
		Log.d("Installer", "onDownloadFailed() called!");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Each setMessage call replaces the previous one, so the dialog shows the download-failed
		// string.
		builder.setMessage("Are you sure you want to exit?")
				.setCancelable(false)
				.setMessage(R.string.installer_download_failed)
				.setPositiveButton(R.string.installer_btnStartDownload,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								// The only button resets the screen, so the user can try again
								// with OK.
								cancelDownload();
							}
						});
		builder.show();					
	}

	@Override
	protected void onDownloadPaused() {
		Log.d("Installer", "onDownloadPaused() called!");
	}

	@Override
	protected void onDownloadResumed() {
		Log.d("Installer", "onDownloadResumed() called!");
	}

	@Override
	protected void onGameCanStart() {
		Log.d("Installer", "onGameCanStart() called!");
		
		// finish only marks the activity for closing once this method returns, so the launcher
		// intent below is still started.
		this.finish();
		
		//The game data is ready: launch the CustomUnityPlayerProxyActivity, which will launch the game.
		Log.d("Installer", "Loading game from: " + GAME_DATA_LOCAL_PATH);
		Intent launchProxyUnityActivity = new Intent(getApplicationContext(), CustomUnityPlayerProxyActivity.class);
		startActivity(launchProxyUnityActivity);
		Log.d("Installer", "Closing the Installer activity...");
	}

}
