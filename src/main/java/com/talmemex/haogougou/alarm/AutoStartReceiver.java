/*
 * Re-arms every stored alarm through AlarmUtils.setupAlarm whenever this receiver gets a
 * broadcast.
 */
package com.talmemex.haogougou.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机启动时启动闹钟
 *
 */
public class AutoStartReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmUtils.setupAlarm(context);			
	}

}
