/*
 * Starts FlashService while the phone is ringing and stops it when the call is answered or ends,
 * but only on devices that report a camera flash. The call state comes from TelephonyManager at
 * the time of each broadcast rather than from the intent.
 */
package my.com.torneza.www.RingFlasher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class RingBroadCast extends BroadcastReceiver {
	private boolean hasFlash;
	@Override
	public void onReceive(Context context, Intent intent) {
		hasFlash = context.getPackageManager().hasSystemFeature(
        	PackageManager.FEATURE_CAMERA_FLASH);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// RINGING starts the service, while OFFHOOK and IDLE both stop it; calling stopService
		// when the service is not running has no effect.
		switch (tm.getCallState()) {   
		   case TelephonyManager.CALL_STATE_RINGING:   
			   if(hasFlash){
				   Intent it = new Intent(context,FlashService.class);
				   context.startService(it);
			   }
		       break;   
		   case TelephonyManager.CALL_STATE_OFFHOOK: 
		       Log.d("call_off", "off");
			   if(hasFlash){
				   Intent it2 = new Intent(context,FlashService.class);
				   context.stopService(it2);
			   }
		       break;   
		   case TelephonyManager.CALL_STATE_IDLE:  
			   Log.d("call_idle", "idle");
			   if(hasFlash){
				   Intent it3 = new Intent(context,FlashService.class);
				   context.stopService(it3);
			   }
		       break;   
		 }   
	}
}
