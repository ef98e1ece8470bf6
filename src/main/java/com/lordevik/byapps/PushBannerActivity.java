/*
 * Shows a reminder banner built from the launching intent's message, optional image and colors,
 * and sends a tap on the banner to MainActivity. onCreate fills the views, hides the banner body
 * and updates a stored show count. onResume reveals the body and animates it, choosing the
 * animation by that count. A tap on the banner body opens the main screen, stops PushBannerService
 * and cancels a notification, while a tap outside it or Back only closes the banner with a
 * slide-out transition.
 */
package com.lordevik.byapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.regex.Pattern;

public class PushBannerActivity extends Activity {
	/**
	 * Set to this activity in onCreate; used for preferences, dp conversion and service calls.
	 */
	private Context context;
	
	private RelativeLayout bannerBody;
	
	/**
	 * Loaded and incremented in onCreate, then read in onResume to pick the animation: with the
	 * default of 1, the first show makes it 2 (bounce) and the next makes it 3 (pulse).
	 */
	private int reminderCount;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The body was hidden at the end of onCreate, so it first appears here, as the animation
		// below starts.
		bannerBody.setVisibility(View.VISIBLE);
		
		try {
			// even counts bounce the banner, odd counts pulse its scale
			if (reminderCount%2 == 0) {
				final float startY = bannerBody.getTranslationY();
				// Lift of 65 dp in pixels; the up animator moves up by this amount, then the down
				// animator returns it.
				float y = AppUtils.dpToPx(context, 65.0F);
				ObjectAnimator upAnimator = ObjectAnimator.ofFloat(bannerBody, "translationY", startY - y).setDuration(500);
				ObjectAnimator downAnimator = ObjectAnimator.ofFloat(bannerBody, "translationY", startY).setDuration(500);
				AnimatorSet upDownAnimatorSet = new AnimatorSet();
				// 500 ms up then 500 ms down, 1000 ms in all; the set passes the bounce
				// interpolator to both child animators.
				upDownAnimatorSet.playSequentially(upAnimator, downAnimator);
				upDownAnimatorSet.setInterpolator(new BounceInterpolator());
				upDownAnimatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Puts the banner back at the recorded start position once the set ends.
						bannerBody.setTranslationY(startY);
					}
				});
				upDownAnimatorSet.start();
			} else {
				ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(bannerBody, "scaleX", 1f);
				ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(bannerBody, "scaleY", 1f);
				scaleUpX.setDuration(300);
				scaleUpY.setDuration(300);
				scaleUpY.setInterpolator(new BounceInterpolator());
				
				ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(bannerBody, "scaleX", 0.5f);
				ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(bannerBody, "scaleY", 0.5f);
				scaleDownX.setDuration(300);
				scaleDownY.setDuration(300);
				
				AnimatorSet scaleAnimatorSet = new AnimatorSet();
				// X shrinks to half and returns to full, then Y does the same; each step takes 300
				// ms, 1200 ms in all, and only the final Y growth bounces.
				scaleAnimatorSet.playSequentially(scaleDownX, scaleUpX, scaleDownY, scaleUpY);
				scaleAnimatorSet.start();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Stops the reminder service and cancels the notification with id type. 8 is the id
	 * PushBannerService passes to startForeground, and the tap handler passes 1 or 2 depending on
	 * openType.
	 */
	private void stopReminder(int type) {
		try {
			Intent intent = new Intent(context, PushBannerService.class);
			stopService(intent);
			AppUtils.cancelNotification(context, type);
		} catch (Exception e) {}
	}
	
	private void closeBanner() {
		finish();
		// Called right after finish so this exit uses the slide-out-left animation instead of the
		// default.
		overridePendingTransition(R.anim.noani, R.anim.slide_out_left);
	}

	@Override
	public void onBackPressed() {
		closeBanner();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// A transparent window background lets the screen underneath show around the banner.
		getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.activity_banner);
		
		context = this;
		
		Intent i = getIntent ();
		final String msg = i.getStringExtra ("msg");
		final String openUrl = i.getStringExtra ("openurl");
		String imgUrl = i.getStringExtra ("imgurl");
		final String openType = i.getStringExtra ("openType");
		String textColor = i.getStringExtra ("textColor");
		final String pushCheckIdx = i.getStringExtra ("pushCheckIdx");
		
		// openType, imgUrl and textColor are dereferenced directly, so the launching intent has to
		// supply all three. "retarget" gets its own title, and any other value gets the reminder
		// title.
		int resId;
		if (openType.equals("retarget")) {
			resId = R.string.settings_menu_retarget;
		} else {
			resId = R.string.settings_menu_reminder;
		}
		String title = getString(resId);
		
		TextView titleView = findViewById(R.id.title);
		titleView.setText(title);
		
		TextView msgView = findViewById(R.id.msg);
		msgView.setText(msg);
		
		NetworkImageView imgView = findViewById(R.id.img);
		// An empty URL hides the image view; otherwise Volley's shared image loader fetches the
		// picture.
		if (imgUrl.equals("")) {
			imgView.setVisibility(View.GONE);
		} else {
			imgView.setImageUrl(imgUrl, VolleyHelper.getInstance(this).getImageLoader());
		}
		
		RelativeLayout window = findViewById(R.id.banner_window);
		bannerBody = findViewById(R.id.banner_body);
		
		// textColor is "<text color>|<background color>" in hex
		if (!textColor.equals("")) {
			// split takes a regex, and a bare "|" would split between every character, so it is
			// quoted. For example "FFFFFF|000000" gives white text on a black body.
			String[] colors = textColor.split(Pattern.quote("|"));
			titleView.setTextColor(Color.parseColor("#" + colors[0]));
			msgView.setTextColor(Color.parseColor("#" + colors[0]));
			bannerBody.setBackgroundColor(Color.parseColor("#" + colors[1]));
		}
		
		bannerBody.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mainIntent = new Intent(PushBannerActivity.this, MainActivity.class);
				mainIntent.addFlags (Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				
				mainIntent.putExtra ("openurl", openUrl);
				mainIntent.putExtra ("openType", openType);
				mainIntent.putExtra ("pushCheckIdx", pushCheckIdx);
				
				startActivity (mainIntent);
				
				int stopType;
				// Picks which notification id stopReminder cancels: 2 for retarget banners, 1 for
				// all others.
				if (openType.equals("retarget")) {
					stopType = 2;
				} else {
					stopType = 1;
				}
				stopReminder(stopType);
				closeBanner();
			}
		});
		
		// Kept hidden until onResume, so the banner is not drawn before its animation.
		bannerBody.setVisibility(View.GONE);
		
		// The outer window covers the area around the body, so a tap outside the banner only
		// dismisses it.
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeBanner();
			}
		});
		
		// stop reminding once disabled or after the banner was shown twice
		boolean ps_reminder = PrefUtils.getBoolean(context, "ps_reminder", true);
		reminderCount = PrefUtils.getInt(context, "push_reminder_count", 1);
		reminderCount++;
		// With nothing stored, 1 becomes 2 and is saved. On the next banner 2 becomes 3, so the
		// service is stopped, notification 8 is cancelled and the count is removed, which starts
		// the cycle again from 1.
		if (ps_reminder && 2 >= reminderCount) {
			PrefUtils.putInt(context, "push_reminder_count", reminderCount);
		} else {
			stopReminder(8);
			PrefUtils.remove(context, "push_reminder_count");
		}
	}
}
