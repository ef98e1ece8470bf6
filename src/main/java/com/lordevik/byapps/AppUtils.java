/*
 * Static helpers tied to a Context: one turns density-independent pixels into pixels, the other
 * cancels a posted notification by its id.
 */
package com.lordevik.byapps;

import android.app.NotificationManager;
import android.content.Context;

public class AppUtils {
	public static float dpToPx(Context context, float dp) {
		// The result is an unrounded float; for example, 16 dp at density 2.0 gives 32.0 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static void cancelNotification(Context context, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id);
	}
}
