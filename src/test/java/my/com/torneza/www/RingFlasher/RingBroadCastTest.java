/*
 * Sends PHONE_STATE_CHANGED broadcasts through the application so that the manifest-registered
 * RingBroadCast receives them, then checks which FlashService intents get queued. Each call() sets
 * the flash feature and the TelephonyManager call state, sends the broadcast, and runs the main
 * looper until it is idle.
 */
package my.com.torneza.www.RingFlasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Sends PHONE_STATE broadcasts to the app, which reach RingBroadCast through the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class RingBroadCastTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);

	private void call(boolean flash, int state){
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
		// The intent carries no state extra, so the state set here on the shadow TelephonyManager
		// is the only thing that tells ringing, off-hook and idle apart.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Idling the main looper delivers the broadcast, so the service queues are filled before
		// any assertion.
		shadowOf(app.getMainLooper()).idle();
	}

	@Test
	public void ringStartsFlashAndAnswerOrEndStopsIt(){
		call(true, TelephonyManager.CALL_STATE_RINGING);
		assertEquals(FlashService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		// Answering and hanging up each must queue their own stop, which is why two stops are
		// read.
		call(true, TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(FlashService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		call(true, TelephonyManager.CALL_STATE_IDLE);
		assertEquals(FlashService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void withoutFlashRingStartsNothing(){
		call(false, TelephonyManager.CALL_STATE_RINGING);
		// Without a flash, a ring must not queue any start.
		assertNull(shadowApp.getNextStartedService());
	}
}
