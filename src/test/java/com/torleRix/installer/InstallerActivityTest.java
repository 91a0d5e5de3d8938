/*
 * Robolectric tests of the installer flow against a local HTTP server that plays the game-data
 * host, reached through the installer.gameDataUrl property. The server sends a 300000-byte file in
 * two halves with a latch between them, so tests can catch a download midway, cancel or pause it,
 * then let it finish. Tests press buttons and dialogs and idle the main looper to deliver the
 * download's posted callbacks.
 */
package com.torleRix.installer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.drasalia.storekit.StoreKitActivity;
import com.flk.installer.InstallerUtils;
import com.flk.unityLauncher.CustomUnityPlayerProxyActivity;
import com.nuoxygen.monsterofpuppets.R;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class InstallerActivityTest {
	private static final String FILE = "MoP_100_gameData_Generic.apk";
	private final byte[] data = new byte[300000];
	// The server sends half of the file, then waits for this.
	private final CountDownLatch secondHalf = new CountDownLatch(1);
	private String served = FILE;
	private HttpServer server;
	private ActivityController<InstallerActivity> controller;
	private InstallerActivity activity;

	@Before
	public void setUp() throws Exception {
		// Byte i holds i modulo 256, so a chunk written at the wrong offset breaks the comparison.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A pool thread per request means a handler blocked on the latch does not stop later
		// requests, such as the restart after a cancel, from being served.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/" + served);
			// A 404 sends length -1, meaning no body. A found file sends 300000, then writes the
			// first 150000 bytes before waiting.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? data.length : -1);
			OutputStream out = exchange.getResponseBody();
			if (found) {
				out.write(data, 0, data.length / 2);
				out.flush();
				try {
					secondHalf.await();
				} catch (InterruptedException e) {
				}
				out.write(data, data.length / 2, data.length - data.length / 2);
			}
			exchange.close();
		});
		server.start();
		// Port 0 picks a free port. The trailing slash is needed because the installer appends the
		// file name directly.
		System.setProperty("installer.gameDataUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		// A mounted state lets InstallerUtils.isExternalStorageAvailable report true.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Releases any handler still waiting so that its thread ends before the server stops.
		secondHalf.countDown();
		server.stop(0);
	}

	private void launch() {
		controller = Robolectric.buildActivity(InstallerActivity.class).setup();
		activity = controller.get();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private int progress() {
		return ((ProgressBar) view(R.id.installerProgressBar)).getProgress();
	}

	private File gameData() {
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), FILE);
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Waits at most 1000 x 10 ms, about 10 seconds, idling the main looper each round; the
		// final assertion fails if the condition never held.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private void clickDialogButton() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private void assertStartScreen() {
		assertEquals(activity.getString(R.string.installer_download_allow), ((TextView) view(R.id.installerMsgTxtView)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.installerBtnOk).getVisibility());
		assertEquals(View.GONE, view(R.id.installerProgressBar).getVisibility());
		assertEquals(View.GONE, view(R.id.installerBtnCancel).getVisibility());
	}

	private void assertGameStarted() {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomUnityPlayerProxyActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Builds the proxy from the very intent the installer sent and checks that it forwards to
		// StoreKitActivity.
		CustomUnityPlayerProxyActivity proxy = Robolectric.buildActivity(CustomUnityPlayerProxyActivity.class, next).setup().get();
		assertEquals(StoreKitActivity.class.getName(), shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startScreen() {
		launch();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertStartScreen();
	}

	@Test
	public void downloadThenGame() throws Exception {
		// Released up front so the server sends the whole file without pausing.
		secondHalf.countDown();
		launch();
		view(R.id.installerBtnOk).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertArrayEquals(data, Files.readAllBytes(gameData().toPath()));
		// 300000 of 300000 bytes gives 300000 * 100 / 300000 = 100.
		assertEquals(100, progress());
		assertGameStarted();
	}

	@Test
	public void noExternalStorageShowsDialogOnly() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		view(R.id.installerBtnOk).performClick();
		assertFalse(shadowOf(ShadowAlertDialog.getLatestDialog()).isCancelable());
		clickDialogButton();
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		assertStartScreen();
	}

	@Test
	public void cancelLeavesNoFileAndRestartsAtZero() throws Exception {
		launch();
		view(R.id.installerBtnOk).performClick();
		// Only the first half can arrive, so progress reaches at most 50 until the latch opens.
		waitFor(() -> progress() > 0);
		view(R.id.installerBtnCancel).performClick();
		shadowOf(getMainLooper()).idle();
		assertStartScreen();
		// After cancelling, the folder holds neither the .part file nor the game data.
		assertEquals(0, gameData().getParentFile().list().length);
		view(R.id.installerBtnOk).performClick();
		// Read without idling the main looper, so it shows the bar as the restart left it, before
		// any posted progress runs.
		assertEquals(0, progress());
		// Stops the second download, whose handler waits on the latch until tearDown.
		view(R.id.installerBtnCancel).performClick();
	}

	@Test
	public void failureDialogBringsStartScreenBack() throws Exception {
		// Any other name makes the server answer 404, which the download reports as a failure.
		served = "none";
		launch();
		view(R.id.installerBtnOk).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		assertEquals(activity.getString(R.string.installer_download_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickDialogButton();
		assertStartScreen();
		assertFalse(gameData().exists());
	}

	@Test
	public void pauseStopsDownloadAndResumeFinishesIt() throws Exception {
		launch();
		view(R.id.installerBtnOk).performClick();
		waitFor(() -> progress() > 0);
		controller.pause();
		secondHalf.countDown();
		// The worker now gets the rest of the body but waits in its pause loop, so after 300 ms no
		// game file exists.
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		assertFalse(gameData().exists());
		controller.resume();
		waitFor(() -> gameData().exists());
		assertArrayEquals(data, Files.readAllBytes(gameData().toPath()));
	}

	@Test
	public void existingGameDataGoesStraightToGame() throws Exception {
		// A file already in place makes onCreate skip the download.
		Files.write(gameData().toPath(), data);
		launch();
		assertGameStarted();
	}

	private static String fileFor(String glRenderer) {
		// Constructed directly, without a lifecycle, since only the file-name mapping is
		// exercised.
		return new InstallerActivity().getRemoteGameDataApkFilename(InstallerUtils.getGpuCode(glRenderer));
	}

	@Test
	public void gpuPicksItsFile() {
		assertEquals("MoP_100_gameData_Snapdragon.apk", fileFor("Adreno (TM) 330"));
		assertEquals("MoP_100_gameData_PowerVR.apk", fileFor("PowerVR SGX 544MP"));
		assertEquals("MoP_100_gameData_Tegra.apk", fileFor("NVIDIA Tegra 3"));
		// A renderer with no known substring falls back to the generic file.
		assertEquals(FILE, fileFor("Mali-400 MP"));
	}
}
