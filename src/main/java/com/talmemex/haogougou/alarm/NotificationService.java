/*
 * Runs when an alarm fires. The Intent action picks the reminder text and re-arms that reminder's
 * next alarm through AlarmUtils. It then posts an auto-cancelling notification that opens
 * SplashActivity.
 */
package com.talmemex.haogougou.alarm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.SplashActivity;

/**
 * IntentService handles each alarm intent in turn on a worker thread, so the synchronous
 * preference commits in AlarmUtils do not block the UI.
 */
public class NotificationService extends IntentService {
	static final String SERVICE_NAME = "notification";

	public NotificationService() {
		super(SERVICE_NAME);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle("好狗狗身边")
				.setContentText("You've received new messages.")
				.setSmallIcon(R.drawable.ic_launcher);

		builder.setAutoCancel(true);

		// An action that matches none of the branches leaves the text empty and re-arms nothing.
		String currentText = "";

		Intent i = new Intent(this, SplashActivity.class);
		// NEW_TASK is needed to start an activity from a service context. CLEAR_TASK exists only
		// from Honeycomb on, so it is added behind the version check.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}

		// Every notification shares request code 1000 and flag 0, so they all reuse one
		// PendingIntent that opens SplashActivity.
		builder.setContentIntent(PendingIntent.getActivity(this, 1000, i, 0));

		if (action.equals(AlarmConstants.XIZAO)) {
			currentText = "狗狗该洗澡了，别忘了哦";
			// Re-arming here schedules the following occurrence from the date that has just fired.
			AlarmUtils.resetXizao(this);
		} else if (action.equals(AlarmConstants.MEIRONG)) {
			currentText = "狗狗该去美容了，别忘了哦";
			AlarmUtils.resetMeirong(this);
		} else if (action.equals(AlarmConstants.QUCHONG)) {
			currentText = "是时候，给狗狗驱虫了哦";
			AlarmUtils.resetQuchong(this);
		} else if (action.equals(AlarmConstants.YIMIAO)) {
			currentText = "狗狗该打疫苗了，别忘了哦";
			AlarmUtils.resetYimiao(this);
		} else if (action.equals(AlarmConstants.PEIZHONG)) {
			currentText = "狗狗的生育期到了哦，别忘了哦";
			AlarmUtils.resetPeizhong(this);
		} else if (action.equals(AlarmConstants.ZHINENG)) {
			currentText = "主人，这里有智能健康体检，不妨给我体检一下呗。";
			AlarmUtils.resetZhinengAlarm(this);
		}

		builder.setTicker(currentText);
		builder.setContentText(currentText);
		Notification notification = builder.getNotification();
		// A random id in 0..9999 usually keeps a new notification from replacing an earlier one.
		notificationManager.notify((int) (Math.random() * 10000), notification);
	}

}
