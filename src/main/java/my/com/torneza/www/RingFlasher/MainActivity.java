/*
 * Lets the user choose a flash pattern and test it by holding a button. Three buttons store type
 * 1, 2 or 3 under "FLASH_TYPE" in the "FLASH_TYPE_NAME" preferences, which FlashService reads when
 * it is created. The fourth button starts FlashService on press and stops it on release, and the
 * fifth closes the screen. onCreate also adds the static SurfaceView sV that FlashService uses as
 * its camera preview surface.
 */
package my.com.torneza.www.RingFlasher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MainActivity extends Activity {
	Camera camera;
	Camera.Parameters params;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private OnClickListener btn1OnClickLis;
	private OnClickListener btn2OnClickLis;
	private OnClickListener btn3OnClickLis;
	private OnTouchListener btn4OnTouchLis;
	private OnClickListener btn5OnClickLis;
	private int flashType=1;
	private boolean hasFlash=false;
	private LinearLayout lV;
	/**
	 * Static so that FlashService can reach it. A new view is assigned each time onCreate runs,
	 * and onDestroy leaves it set.
	 */
	protected static SurfaceView sV;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked once here; btn4Func uses it to either start the service or show a toast.
        hasFlash = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        setContentView(R.layout.main);
        setupViewComponent();
		setupViewListener();
		sV = new SurfaceView(getApplicationContext());
		lV =(LinearLayout) findViewById(R.id.blankView3);
		lV.addView(sV);
    }
	private void setupViewComponent(){
		btn1=(Button) findViewById(R.id.button1);
		btn2=(Button) findViewById(R.id.button2);
		btn3=(Button) findViewById(R.id.button3);
		btn4=(Button) findViewById(R.id.button4);
		btn5=(Button) findViewById(R.id.button5);
	}
	private void setupViewListener(){
		btn1OnClickLis = new OnClickListener(){
			public void onClick(View v) {
				flashType=1;
				saveData();
			}
		};
		btn2OnClickLis = new OnClickListener(){
			public void onClick(View v) {
				flashType=2;
				saveData();
			}
		};
		btn3OnClickLis = new OnClickListener(){
			public void onClick(View v) {
				flashType=3;
				saveData();
			}
		};
		btn4OnTouchLis = new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				btn4Func(v,event);
				// Returning true consumes ACTION_DOWN, which is needed for the later UP or CANCEL
				// events of the same touch to reach this listener.
				return true;
			}
		};
		btn5OnClickLis = new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		};
		btn1.setOnClickListener(btn1OnClickLis);
		btn2.setOnClickListener(btn2OnClickLis);
		btn3.setOnClickListener(btn3OnClickLis);
		btn4.setOnTouchListener(btn4OnTouchLis);
		btn5.setOnClickListener(btn5OnClickLis);
	}
	
	private void saveData(){
		SharedPreferences preferences = getSharedPreferences("FLASH_TYPE_NAME",MODE_PRIVATE);
		// commit writes synchronously, but a running service keeps its old timings because it
		// reads the preference only in onCreate.
		preferences.edit().putInt("FLASH_TYPE",flashType).commit();
	}
	private void btn4Func(View v,MotionEvent event){
		// Pressing while the service is already running does not run onCreate again, so one press
		// and release gives one start and one stop.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			if(hasFlash){
				Intent it = new Intent(MainActivity.this,FlashService.class);
				startService(it);
			}else{
				Toast.makeText(this,"This device does not support camera flashlight",Toast.LENGTH_LONG).show();
			}
		}else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
			// A cancelled touch delivers ACTION_CANCEL, not ACTION_UP, so both stop the service.
			if(hasFlash){
				Intent it = new Intent(MainActivity.this,FlashService.class);
				stopService(it);	
			}
		}
	}
	protected void onDestroy(){
		super.onDestroy();

	}
}
