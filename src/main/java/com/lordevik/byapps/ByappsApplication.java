/*
 * Registers activity lifecycle callbacks at process start to keep a shared flag of whether an app
 * activity is resumed. On Android 8.0 (API 26) and later it also creates the minimum-importance
 * "reminder" notification channel.
 */
package com.lordevik.byapps;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

public class ByappsApplication extends Application {
	// true while one of the app's activities is resumed
	public static boolean isInForeground;

	@Override
	public void onCreate() {
		super.onCreate();
		
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				isInForeground = true;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// Moving between two app activities pauses the first before the second resumes, so
				// the flag drops to false only briefly and is set again at once.
				isInForeground = false;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

			@Override
			public void onActivityStarted(Activity activity) {}

			@Override
			public void onActivityStopped(Activity activity) {}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

			@Override
			public void onActivityDestroyed(Activity activity) {}
		});
		
		// the channel that PushBannerService's notification names
		if (Build.VERSION.SDK_INT >= 26) {
			// The channel id must match the id given to notifications, or Android 8.0+ will not
			// show them; the user-visible name comes from a string resource.
			NotificationChannel channel = new NotificationChannel("reminder",
					getString(R.string.settings_menu_reminder), NotificationManager.IMPORTANCE_MIN);
			getSystemService(NotificationManager.class).createNotificationChannel(channel);
		}
	}
}
