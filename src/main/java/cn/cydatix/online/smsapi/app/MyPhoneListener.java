package cn.cydatix.online.smsapi.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.cydatix.online.util.ExceptionUtil;

import java.lang.ref.WeakReference;

/**
 * Forwards every call-state change, except a ringing one without a number, to PopupWindowService, which shows or
 * removes the caller popup.
 */
public class MyPhoneListener extends PhoneStateListener {
	private WeakReference<Context> contextRef;
	private boolean ignoreFirstIdle = true;
	
	public MyPhoneListener(Context context) {
		// Keeps only a weak reference to the application context, so the listener never holds an
		// activity alive.
		this.contextRef = new WeakReference<Context>(context.getApplicationContext());
	}

    /**
     * Notification that the call state has changed. The state indicates whether there is currently a telephone call in progress.
     *
     * @param state the new call state.
     *        The value is one of {@link TelephonyManager#CALL_STATE_RINGING}, {@link TelephonyManager#CALL_STATE_OFFHOOK} or
     *        {@link TelephonyManager#CALL_STATE_IDLE}.
     * @param incomingNumber a String containing the incoming phone number. Only populated for the {@link TelephonyManager#CALL_STATE_RINGING} state.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
    	super.onCallStateChanged(state, incomingNumber);
    	// The first IDLE this listener receives is dropped once. Every later IDLE passes through.
    	if(state == TelephonyManager.CALL_STATE_IDLE && ignoreFirstIdle) {
    		ignoreFirstIdle = false;
    		return;
    	}
    	// A ringing change without a number starts no service. OFFHOOK and IDLE pass through even
    	// without a number, since they do not carry one.
    	if(state == TelephonyManager.CALL_STATE_RINGING && TextUtils.isEmpty(incomingNumber)) return;
    	// 开启一个悬浮在窗口最上层的widget服务
	    try {
		    Intent intent = new Intent(contextRef.get(), PopupWindowService.class);
		    intent.putExtra("phone_state", state);
		    intent.putExtra("incoming_number", incomingNumber);
		    // O or higher
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			    contextRef.get().startForegroundService(intent);
		    } else {
			    contextRef.get().startService(intent);
		    }
	    } catch (Exception ex) {
		    Log.e("MyPhoneListener", ExceptionUtil.getStackTrace(ex));
	    }

    }
}
