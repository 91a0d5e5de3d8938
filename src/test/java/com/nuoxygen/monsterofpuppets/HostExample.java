/*
 * Manual runs that print to standard output instead of asserting, with Robolectric logs streamed
 * there too. One shows the installer's first screen and, when a server address is given, downloads
 * and reports the next activity. The other walks the StoreKit bindings for the productId property.
 */
package com.nuoxygen.monsterofpuppets;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.drasalia.storekit.StoreKitActivity;
import com.drasalia.storekit.StoreKitBinding;
import com.torleRix.installer.InstallerActivity;

// Plays the hosts that start the app, Android's launcher and Unity; run by the README.
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void installer() throws Exception {
		ShadowLog.stream = System.out;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		InstallerActivity installer = Robolectric.setupActivity(InstallerActivity.class);
		TextView button = installer.findViewById(R.id.installerBtnOk);
		System.out.println("Screen: " + ((TextView) installer.findViewById(R.id.installerMsgTxtView)).getText() + " [" + button.getText() + "]");
		// Without installer.gameDataUrl it stops at the first screen, so no download is attempted.
		if (System.getProperty("installer.gameDataUrl") == null)
			return;
		button.performClick();
		// Up to 6000 rounds of 10 ms, about 60 seconds, idling the main looper so that the
		// download's posted callbacks run.
		for (int i = 0; i < 6000 && shadowOf(installer).peekNextStartedActivity() == null; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		System.out.println("Next activity: " + shadowOf(installer).getNextStartedActivity());
	}

	@Test
	public void game() {
		ShadowLog.stream = System.out;
		Robolectric.setupActivity(StoreKitActivity.class);
		String productId = System.getProperty("productId");
		StoreKitBinding.Init();
		System.out.println("CanMakePayments() = " + StoreKitBinding.CanMakePayments());
		StoreKitBinding.RequestProductData(productId);
		StoreKitBinding.PurchaseProduct(productId, 1);
		StoreKitBinding.Stop();
	}
}
