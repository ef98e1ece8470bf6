/*
 * Robolectric tests for the push banner flow. PushBannerService stores a push and posts a
 * notification on the reminder channel, then opens PushBannerActivity on screen-off only while the
 * app is not in front. The banner applies colours, animates, loads its image, keeps the reminder
 * count and sends a tap on to MainActivity. Helpers build banners straight from intents, deliver a
 * push twice, send broadcasts and read what they started, step frames, and read back the stored
 * count and the stopped-service record.
 */
package com.lordevik.byapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class PushBannerTest {
	/**
	 * These are the extra names carried from a push to the banner; PushBannerExample also uses
	 * this list as system property names.
	 */
	static final String[] EXTRAS = {"msg", "openurl", "imgurl", "openType", "textColor", "pushCheckIdx"};

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);

	/**
	 * Builds the banner directly, without the service, and runs it to resumed. Only type, image
	 * URL and colours vary; msg, openurl and pushCheckIdx stay fixed.
	 */
	private PushBannerActivity banner(String openType, String imgUrl, String textColor) {
		Intent intent = new Intent(app, PushBannerActivity.class).putExtra("msg", "Hello").putExtra("openurl", "https://example.com/")
				.putExtra("imgurl", imgUrl).putExtra("openType", openType).putExtra("textColor", textColor).putExtra("pushCheckIdx", "7");
		return Robolectric.buildActivity(PushBannerActivity.class, intent).setup().get();
	}

	// the same push, twice
	private PushBannerService push() {
		Intent push = new Intent(app, PushBannerService.class);
		for (String extra : EXTRAS) {
			push.putExtra(extra, extra + "-value");
		}
		// The two startCommand calls use startIds 1 and 2, and get() returns the service so a test
		// can send it further commands.
		return Robolectric.buildService(PushBannerService.class, push).create().startCommand(0, 1).startCommand(0, 2).get();
	}

	private Intent broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Receivers run on the main looper, so it is drained first. getNextStartedActivity gives
		// null when nothing started and removes the intent it returns.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	// a frame every 50 ms
	private void idle(int millis) {
		// With the choreographer paused, each 50 ms step is one frame. A length that is not a
		// multiple of 50 rounds up: 120 runs three steps.
		for (int i = 0; i < millis; i += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private int storedCount() {
		// -1 stands for an absent key, so an assertion of -1 proves the count was removed.
		return PreferenceManager.getDefaultSharedPreferences(app).getInt("push_reminder_count", -1);
	}

	private boolean serviceStopped() {
		Intent stopped = shadowOf(app).getNextStoppedService();
		// Each call takes the next recorded stop, so consecutive calls check separate stops; null
		// means none was recorded.
		return stopped != null && stopped.getComponent().getClassName().equals(PushBannerService.class.getName());
	}

	@Test
	public void reminderShowsInGivenColoursAndBouncesBackToItsPlace() {
		// frames advance only with idle()
		ShadowChoreographer.setPaused(true);
		// "FFFFFF|3366CC" is checked below as white text on an opaque 0xFF3366CC background.
		PushBannerActivity activity = banner("reminder", "", "FFFFFF|3366CC");
		View body = activity.findViewById(R.id.banner_body);
		TextView msg = activity.findViewById(R.id.msg);

		assertEquals("Reminder", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("Hello", msg.getText().toString());
		assertEquals(Color.WHITE, msg.getCurrentTextColor());
		assertEquals(0xFF3366CC, ((ColorDrawable) body.getBackground()).getColor());
		// An empty image URL leaves the image view gone.
		assertEquals(View.GONE, activity.findViewById(R.id.img).getVisibility());
		idle(450);
		// Partway through, at 450 ms, the body is still above its place; by 2450 ms it has settled
		// at exactly zero.
		assertTrue(body.getTranslationY() < 0f);
		idle(2000);
		assertEquals(0f, body.getTranslationY(), 0f);
	}

	@Test
	public void imageArrivesFromImgUrl() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(12, 9, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system pick a free local port, which is read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		ImageView img = banner("reminder", "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png", "").findViewById(R.id.img);
		// The download runs off the main thread and posts its result to the main looper, so the
		// loop sleeps and idles in turn. It gives up after 100 rounds, about 5 s of sleep.
		for (int i = 0; i < 100 && img.getDrawable() == null; i++) {
			Thread.sleep(50);
			idle(100);
		}
		server.stop(0);
		// Width 12 shows the image view holds the 12x9 PNG that was served.
		assertEquals(12, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void secondBannerPulsesAndStopsReminding() {
		push();
		banner("reminder", "", "");
		// After one push and a first banner, the count is 2 and the service is still running.
		assertEquals(2, storedCount());
		assertFalse(serviceStopped());

		ShadowChoreographer.setPaused(true);
		// A second banner stops the service, cancels notification 8 and removes the count, and its
		// body is scaled below 1 after 450 ms.
		View body = banner("reminder", "", "").findViewById(R.id.banner_body);
		assertTrue(serviceStopped());
		assertNull(shadowOf(notificationManager).getNotification(8));
		assertEquals(-1, storedCount());
		idle(450);
		assertTrue(body.getScaleX() < 1f);
	}

	@Test
	public void disabledReminderStopsAtFirstBanner() {
		// commit() writes synchronously, so the banner built next already sees the reminder
		// switched off.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ps_reminder", false).commit();
		banner("reminder", "", "");
		assertTrue(serviceStopped());
		assertEquals(-1, storedCount());
	}

	@Test
	public void tapOnRetargetBannerStopsReminderAndOpensPageInMainActivity() {
		// Two notifications on the reminder channel let the test prove that the tap cancels only
		// id 2.
		for (int id = 1; id <= 2; id++) {
			notificationManager.notify(id, new Notification.Builder(app, "reminder").setSmallIcon(R.drawable.ic_alert).build());
		}
		PushBannerActivity activity = banner("retarget", "", "");
		TextView title = activity.findViewById(R.id.title);
		assertEquals("Come back", title.getText().toString());
		// With no colours given, the retarget title is dark grey.
		assertEquals(0xFF202020, title.getCurrentTextColor());
		activity.findViewById(R.id.banner_body).performClick();

		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("https://example.com/", main.getStringExtra("openurl"));
		assertEquals("retarget", main.getStringExtra("openType"));
		assertEquals("7", main.getStringExtra("pushCheckIdx"));
		assertTrue(serviceStopped());
		assertNull(shadowOf(notificationManager).getNotification(2));
		assertNotNull(shadowOf(notificationManager).getNotification(1));
		assertTrue(activity.isFinishing());
		// The banner leaves with the slide-out-left exit transition.
		assertEquals(R.anim.slide_out_left, shadowOf(activity).getPendingTransitionExitAnimationResourceId());

		// MainActivity shows the pushed page
		WebView webView = (WebView) ((ViewGroup) Robolectric.buildActivity(MainActivity.class, main).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://example.com/", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void tapOutsideOrBackClosesBanner() {
		PushBannerActivity outside = banner("reminder", "", ""), back = banner("reminder", "", "");
		// A click on the outer banner_window view, like Back, finishes the banner.
		outside.findViewById(R.id.banner_window).performClick();
		back.onBackPressed();
		assertTrue(outside.isFinishing() && back.isFinishing());
	}

	@Test
	public void pushGoesForegroundOnReminderChannel() {
		push();
		// The service posts its notification under id 8.
		Notification noti = shadowOf(notificationManager).getNotification(8);
		assertEquals("reminder", noti.getChannelId());
		// The notification uses a custom layout through setContent.
		assertEquals(R.layout.noti_min_style, noti.contentView.getLayoutId());
		assertEquals(NotificationManager.IMPORTANCE_MIN, notificationManager.getNotificationChannel("reminder").getImportance());
	}

	@Test
	public void screenOffOpensOneBannerOnlyWhileAppIsNotInFront() {
		push();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// While MainActivity is resumed, the foreground flag is set, so screen-off starts nothing.
		assertNull(broadcast(Intent.ACTION_SCREEN_OFF));

		main.pause();
		// The isAlive broadcast opens no banner.
		assertNull(broadcast("com.androidhuman.action.isAlive"));
		// Once the activity is paused, screen-off opens a banner carrying every extra of the push.
		Intent banner = broadcast(Intent.ACTION_SCREEN_OFF);
		assertEquals(PushBannerActivity.class.getName(), banner.getComponent().getClassName());
		for (String extra : EXTRAS) {
			assertEquals(extra + "-value", banner.getStringExtra(extra));
		}
		// Even though the push was delivered twice, only one banner starts.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void stopActionEndsServiceAndCancelsItsNotification() {
		// A stop action without extras, sent after the push, stops the service and removes
		// notification 8.
		push().onStartCommand(new Intent("co.kr.byapps.reminder.stop"), 0, 2);
		assertTrue(serviceStopped());
		assertNull(shadowOf(notificationManager).getNotification(8));
	}
}
