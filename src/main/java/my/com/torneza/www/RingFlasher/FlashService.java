/*
 * Blinks the camera torch and alternates screen brightness on a background thread for as long as
 * the service runs. onCreate reads the saved flash type to set the off and on sleep times. It
 * saves the current brightness mode and level, forces manual mode at full brightness, and then
 * starts a MyRun thread. onDestroy clears MyRun's volatile flashOn flag and joins the thread, so
 * the camera has been released before the saved brightness settings are written back.
 */
package my.com.torneza.www.RingFlasher;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.IBinder;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class FlashService extends Service {
	private LayoutInflater layoutInflater;
	private View layout;
	private Camera camera;
	private Camera.Parameters params;
	private SurfaceHolder sHolder;
	private MyRun myRun;
	public Thread th;
	public int currBrightness=0;
	public int currBrightnessMode=0;
	private int flashType=1;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate(){
		super.onCreate();
		layoutInflater= (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = layoutInflater.inflate(R.layout.camera, null);
		Log.d("service in run","run");
		// sV is static and set in MainActivity.onCreate; when the service is started from
		// RingBroadCast with no activity created, the camView of the layout above is used instead.
		sHolder = (MainActivity.sV != null ? MainActivity.sV : (SurfaceView) layout.findViewById(R.id.camView)).getHolder();
		// flashOn is set before the thread starts so that the loop's first check passes.
		myRun = new MyRun(sHolder);
		myRun.flashOn = true;
		SharedPreferences preferences = getSharedPreferences("FLASH_TYPE_NAME",MODE_PRIVATE);
		flashType = preferences.getInt("FLASH_TYPE", 1);
		// Type 1 (also the default when nothing is stored) sleeps 10 ms off and 10 ms on, so there
		// are at most 50 cycles a second. Type 2 uses 300/300, and any other value uses 300 ms off
		// and 10 ms on.
		if(flashType==1){
			myRun.offTime=10;
			myRun.onTime=10;
		}else if(flashType==2){
			myRun.offTime=300;
			myRun.onTime=300;
		}else{
			myRun.offTime=300;
			myRun.onTime=10;
		}
		// If the setting is missing, the mode stays 0, which is the manual mode, so onDestroy
		// never switches it back to automatic.
		try {
			currBrightnessMode = Settings.System.getInt(
					getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (SettingNotFoundException e) {}
		Log.d("BrightnessMode", ""+currBrightnessMode);
		// Automatic mode must be switched to manual or the brightness writes have no visible
		// effect.
		if(currBrightnessMode==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
		try {
			// The level is kept for onDestroy to restore; 255 is the top of the brightness range.
			currBrightness = Settings.System.getInt(
					getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (SettingNotFoundException e) {}
		Log.d("Brightness",""+currBrightness);
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS,255);
		// The thread starts only after the brightness settings are written, so its first write
		// overrides them.
		th = new Thread(myRun);
		th.start();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The loop sees the cleared flag only between cycles, so stopping can take up to offTime
		// plus onTime.
		myRun.flashOn = false;
		// The join is retried after an interruption, so the settings are restored only once the
		// thread has ended.
		while(true){
			try {		
				th.join();	
				Log.d("Join","thread dies");
				// Automatic mode is put back only if it was automatic when the service was
				// created.
				if(currBrightnessMode==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE,
		                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				}
				Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,currBrightness);
				break;
			} catch (InterruptedException e) { }
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	class MyRun implements Runnable{
		volatile boolean flashOn=false;
		protected short offTime=10;
		protected short onTime=10;
		private Camera camera;
		private Camera.Parameters params;
		private SurfaceHolder sHolder;
		private boolean hasTorchMode = false;
		private int runBrightness=255;
		public MyRun(SurfaceHolder holder){
			sHolder = holder;
		}		
		/**
		 * The camera is opened here and released and nulled at the end, so each run owns it for
		 * exactly one session.
		 */
		public void run() {
			if(camera == null){
				try{
					camera = Camera.open();
					params = camera.getParameters();
					camera.setPreviewDisplay(sHolder);
					// If opening fails, hasTorchMode stays false and the loop is skipped, but the
					// cleanup below still runs for whatever was opened.
					if(params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)){
						hasTorchMode=true;
					}
				}catch(Exception ex){
					Log.e("Camera Error. Failed to Open. Error: ", ex.getMessage());
				}		
				while(flashOn && hasTorchMode){
					try{
						// runBrightness starts at 255 and swaps between 255 and 0 each cycle, so
						// the screen alternates with the torch pattern.
						Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,runBrightness);
						if(runBrightness==0){
							runBrightness=255;
						}else{
							runBrightness=0;
						}
						// Each cycle waits offTime, turns the torch on with a running preview,
						// waits onTime, then turns the torch off and stops the preview.
						Thread.sleep(offTime);
						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(params);
						camera.startPreview();
						Thread.sleep(onTime);
						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(params);
						camera.stopPreview();
					}catch(Exception ex){
						Log.d("thread error","thread error");
					}
				}
				// The torch is switched off before release so that it is not left lit.
				if(camera != null && params != null){
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(params);
					camera.stopPreview();
				}
				if(camera != null){
					camera.release();	
					camera=null;
				}
			}
		}
	}
}
