/*
 * Launches MainActivity under Robolectric, with the camera-flash feature switched on or off, and
 * works its five buttons through clicks or raw touch events. The assertions cover the button
 * labels, the flash type each type button stores in shared preferences, the start and stop of
 * FlashService while the test button is held, the toast shown when there is no flash, and
 * finishing on quit. The start and stop checks read the shadow application's queues of started and
 * stopped service intents.
 */
package my.com.torneza.www.RingFlasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts MainActivity as the manifest does and drives its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity start(boolean flash){
		// The feature flag is set before the activity is built, so every flash check during the
		// test sees it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
		// setupActivity takes the activity through create, start and resume, as the launcher
		// would.
		return Robolectric.setupActivity(MainActivity.class);
	}
	private Button button(MainActivity activity, int id){
		return (Button) activity.findViewById(id);
	}
	private void touch(Button button, int action){
		long now = SystemClock.uptimeMillis();
		// The event uses the same down and event time at position 0,0 with no meta state;
		// dispatching it goes through the button's touch handling rather than its click handling.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
	}

	@Test
	public void startsWithWordedButtonsAndPreview(){
		MainActivity activity = start(true);
		assertEquals("Fast blink", button(activity, R.id.button1).getText().toString());
		assertEquals("Slow blink", button(activity, R.id.button2).getText().toString());
		assertEquals("Interval", button(activity, R.id.button3).getText().toString());
		assertEquals("Hold to test", button(activity, R.id.button4).getText().toString());
		assertEquals("Quit", button(activity, R.id.button5).getText().toString());
		LinearLayout preview = (LinearLayout) activity.findViewById(R.id.blankView3);
		// The static view that FlashServiceTest sets by hand is expected here as the first child
		// of the preview layout.
		assertEquals(MainActivity.sV, preview.getChildAt(0));
	}

	@Test
	public void typeButtonsStoreTheirType(){
		MainActivity activity = start(true);
		button(activity, R.id.button2).performClick();
		// The default of 0 matches neither stored type, so a missing key fails the assertion.
		assertEquals(2, activity.getSharedPreferences("FLASH_TYPE_NAME", Context.MODE_PRIVATE).getInt("FLASH_TYPE", 0));
		button(activity, R.id.button3).performClick();
		assertEquals(3, activity.getSharedPreferences("FLASH_TYPE_NAME", Context.MODE_PRIVATE).getInt("FLASH_TYPE", 0));
	}

	@Test
	public void holdingTestRunsFlashServiceUntilReleaseOrCancel(){
		MainActivity activity = start(true);
		ShadowApplication app = shadowOf(activity.getApplication());
		Button test = button(activity, R.id.button4);
		touch(test, MotionEvent.ACTION_DOWN);
		// Each getNext call removes one intent from the queue, so every later call checks a fresh
		// start or stop.
		assertEquals(FlashService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		touch(test, MotionEvent.ACTION_UP);
		assertEquals(FlashService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		touch(test, MotionEvent.ACTION_DOWN);
		// Cancel, as when a finger slides off the button, must stop the service the same way
		// release does.
		touch(test, MotionEvent.ACTION_CANCEL);
		assertEquals(FlashService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void withoutFlashTestShowsToastAndStartsNothing(){
		MainActivity activity = start(false);
		touch(button(activity, R.id.button4), MotionEvent.ACTION_DOWN);
		assertEquals("This device does not support camera flashlight", ShadowToast.getTextOfLatestToast());
		// Null means no service intent was queued at all.
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
	}

	@Test
	public void quitFinishes(){
		MainActivity activity = start(true);
		button(activity, R.id.button5).performClick();
		assertTrue(activity.isFinishing());
	}
}
