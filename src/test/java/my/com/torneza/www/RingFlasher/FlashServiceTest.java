/*
 * Runs FlashService under Robolectric the way Android would, creating and destroying it, while
 * sampling the shadow camera's flash mode and the system screen brightness for one second. Each
 * test first sets the static preview view in MainActivity and the camera's torch support, then
 * calls run(). run() counts samples and lit samples and collects the distinct brightness levels
 * into shared fields, which the test reads afterwards. The assertions check how often the torch
 * was lit, which brightness levels showed up, and whether the brightness settings and flash mode
 * were put back after destroy.
 */
package my.com.torneza.www.RingFlasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.SurfaceView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts and stops FlashService as Android does, and watches the torch and the screen meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	/**
	 * Holds only distinct levels, so tests can check which levels appeared but not how often.
	 */
	private final Set<Integer> brightness = new HashSet<Integer>();
	private int samples, lit;

	/** The parameters that every Camera.open() shares, with torch mode or without. */
	private Camera.Parameters camera(boolean torch){
		// The camera is released straight after its parameters are taken, before the service
		// starts; the returned object is then polled for the flash mode.
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		if(torch){
			shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		}
		camera.release();
		return params;
	}
	private int setting(String name){
		// A default of -1 lets a missing setting fail any comparison with a real level or mode.
		return Settings.System.getInt(resolver, name, -1);
	}
	/**
	 * From brightness 100 in automatic mode, runs the service for a second, sampling the torch and
	 * the brightness about each millisecond.
	 */
	private void run(Camera.Parameters params) throws InterruptedException {
		// These known starting values let tests check, after destroy, that both settings went back
		// to 100 and automatic.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		ServiceController<FlashService> service = Robolectric.buildService(FlashService.class).create();
		// Creating the service must already have switched the screen to manual brightness, before
		// any sampling.
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
		// The loop is bounded by wall-clock time, so the sample count depends on machine speed;
		// samples is incremented once per pass.
		for(long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; samples++){
			brightness.add(setting(Settings.System.SCREEN_BRIGHTNESS));
			if(Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())){
				lit++;
			}
			Thread.sleep(1);
		}
		// Destroy comes after sampling so that the restore assertions see the state the service
		// leaves behind.
		service.destroy();
	}

	@Test
	public void blinksAtStoredTypeAndPutsScreenBack() throws InterruptedException {
		// The service gets a real SurfaceView here, as it would after MainActivity has run.
		MainActivity.sV = new SurfaceView(context);
		// Type 3 is the value that MainActivityTest's "Interval" button stores.
		context.getSharedPreferences("FLASH_TYPE_NAME", Context.MODE_PRIVATE).edit().putInt("FLASH_TYPE", 3).commit();
		Camera.Parameters params = camera(true);
		run(params);
		// Seeing both full brightness and zero means the screen was blinked as well as the torch.
		assertTrue(brightness.contains(255) && brightness.contains(0));
		assertTrue("torch lit", lit > 0);
		// If, say, 900 samples were taken, lit must stay under 450, which a mostly-off pulse
		// easily meets.
		assertTrue("a 10 ms pulse every 300 ms", lit < samples / 2);
		assertEquals(100, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, params.getFlashMode());
	}

	@Test
	public void blinksFromARingWithNoActivityCreated() throws InterruptedException {
		MainActivity.sV = null;
		// No flash type is stored here, and there is no preview view, as when only a ring
		// broadcast starts the service.
		run(camera(true));
		assertTrue("torch lit", lit > 0);
	}

	@Test
	public void cameraWithoutTorchBlinksNothingAndPutsScreenBack() throws InterruptedException {
		MainActivity.sV = null;
		run(camera(false));
		assertEquals(0, lit);
		// Without torch support the screen is never blanked either, though brightness is still
		// sampled.
		assertFalse(brightness.contains(0));
		assertEquals(100, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
	}
}
