/*
 * Runs as a foreground service that holds the latest push message and launches PushBannerActivity
 * with it whenever the screen turns off while the app is not in the foreground. onCreate posts the
 * notification with id 8 that startForeground requires. onStartCommand either handles the stop
 * action or replaces the screen-off receiver with one that captures the new extras. onDestroy
 * unregisters that receiver, and PushBannerActivity ends the service through stopService.
 */
package com.lordevik.byapps;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class PushBannerService extends Service {
	/**
	 * At most one is registered at a time; it is replaced on each new message and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver screenOffReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.noti_min_style);
		contentView.setTextViewText(R.id.push_title, getString(R.string.app_name));
		contentView.setTextViewText(R.id.push_message, getString(R.string.settings_menu_reminder_noti));

		Notification noti;
		// From Android O the builder takes the "reminder" channel id; older versions use the
		// compat builder with minimum priority. Both use the custom minimal layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Notification.Builder builder = new Notification.Builder(this, "reminder")
					.setSmallIcon(R.drawable.ic_alert)
					.setContentTitle(getString(R.string.settings_menu_reminder))
					.setContentText(getString(R.string.settings_menu_reminder_noti))
					.setAutoCancel(true);
			builder.setCustomContentView(contentView);
			noti = builder.build();
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setSmallIcon(R.drawable.ic_alert);
			builder.setContentTitle(getString(R.string.settings_menu_reminder));
			builder.setContentText(getString(R.string.settings_menu_reminder_noti));
			builder.setPriority(Notification.PRIORITY_MIN);
			builder.setAutoCancel(true);
			builder.setContent(contentView);
			noti = builder.build();
		}
		// Id 8 is the same id the stop action and PushBannerActivity.stopReminder(8) cancel.
		startForeground(8, noti);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (screenOffReceiver != null) {
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The stop action stops this service and removes its notification; no other extras are
		// read.
		if (intent != null && intent.getAction() != null &&
				intent.getAction().equals("co.kr.byapps.reminder.stop")) {
			try {
				Intent stopIntent = new Intent(getApplicationContext(), PushBannerService.class);
				stopService(stopIntent);
				AppUtils.cancelNotification(getApplicationContext(), 8);
			} catch (Exception e) {}
		} else if (intent != null && intent.hasExtra("msg")) {
			final String msg = intent.getStringExtra("msg");
			final String openUrl = intent.getStringExtra("openurl");
			final String imgUrl = intent.getStringExtra("imgurl");
			final String openType = intent.getStringExtra("openType");
			final String textColor = intent.getStringExtra("textColor");
			final String pushCheckIdx = intent.getStringExtra("pushCheckIdx");

			// The earlier receiver is unregistered first so it does not stay registered with stale
			// extras next to the new one.
			if (screenOffReceiver != null) {
				unregisterReceiver(screenOffReceiver);
			}
			// shows the banner activity when the screen turns off
			screenOffReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Nothing happens while the app itself is in the foreground.
					if (action.equals(Intent.ACTION_SCREEN_OFF) && !ByappsApplication.isInForeground) {
						Intent pushIntent = new Intent(context, PushBannerActivity.class);
						// NEW_TASK is needed because the receiver's context is not an activity,
						// and EXCLUDE_FROM_RECENTS keeps the banner out of the recents list.
						pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						pushIntent.setComponent(new ComponentName(context, PushBannerActivity.class));
						pushIntent.putExtra("msg", msg);
						pushIntent.putExtra("openurl", openUrl);
						pushIntent.putExtra("imgurl", imgUrl);
						pushIntent.putExtra("openType", openType);
						pushIntent.putExtra("textColor", textColor);
						pushIntent.putExtra("pushCheckIdx", pushCheckIdx);
						context.startActivity(pushIntent);
					}
				}
			};

			// Screen-off broadcasts reach only receivers registered at runtime like this one.
			// onReceive acts only on ACTION_SCREEN_OFF, so the filter's other action is accepted
			// but ignored.
			IntentFilter filter = new IntentFilter("com.androidhuman.action.isAlive");
			filter.setPriority(Integer.MAX_VALUE);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenOffReceiver, filter);
		}
		// Returns the base class's default restart mode.
		return super.onStartCommand(intent, flags, startId);
	}
}
