/*
 * Runs the push service and banner activity end to end under Robolectric with native graphics, so
 * the banner is really rendered. Each push extra is read from a same-named system property, and
 * the drawn window is saved as a PNG.
 */
package com.lordevik.byapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The host's part: a push with the -D extras, then screen-off; prints and draws the banner.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushBannerExample {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent(app, PushBannerService.class);
		for (String extra : PushBannerTest.EXTRAS) {
			// A property that is not set gives an empty string, so every listed extra is present.
			push.putExtra(extra, System.getProperty(extra, ""));
		}
		// create() followed by one startCommand delivers the push as a single onStartCommand with
		// startId 1.
		Robolectric.buildService(PushBannerService.class, push).create().startCommand(0, 1);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The screen-off receiver runs on the main looper, which must be drained before the
		// started banner intent can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent banner = shadowOf(app).getNextStartedActivity();
		PushBannerActivity activity = Robolectric.buildActivity(PushBannerActivity.class, banner).setup().get();

		System.out.println(((TextView) activity.findViewById(R.id.title)).getText());
		System.out.println(((TextView) activity.findViewById(R.id.msg)).getText());
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which setup() provides by taking the
		// activity through resume until it is visible.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF404040); // what shows through the translucent window
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist,
		// because FileOutputStream does not create folders.
		try (FileOutputStream out = new FileOutputStream("target/banner.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
