/*
 * Drives the app under Robolectric through DialerHarness. It launches StartActivity, signs in with
 * the opcode, user and password system properties, and opens the dialer once sign-in starts
 * another activity. It then dials the dial property, holds a connected call for the seconds
 * property, ends it and prints what h.operator saw. Each stage returns early when its property is
 * absent or its wait ends without success; watch pumps the main looper between checks and screen
 * saves PNGs.
 */
package com.selsafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bismidialer.R;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: runs the app from StartActivity under Robolectric against the operator
 * stand-in, going through the steps given as -D options (opcode, user, password, dial, seconds,
 * contacts); it prints what the app shows and writes target/screens/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	/**
	 * A comma-separated contacts property; absent or empty gives no contacts.
	 */
	@Rule
	public DialerHarness h = new DialerHarness(System.getProperty("contacts", "").isEmpty() ? new String[0]
			: System.getProperty("contacts").split(","));
	String shownStatus = "";
	int shownToasts = 0;

	@Test
	public void run() throws Exception {
		StartActivity start = h.launch();
		screen(start, "sign-in");
		String opcode = System.getProperty("opcode");
		if (opcode == null)
			return;
		h.type(start, R.id.opcode_field, opcode);
		h.type(start, R.id.user_field, System.getProperty("user", ""));
		h.type(start, R.id.password_field, System.getProperty("password", ""));
		start.findViewById(R.id.sign_in).performClick();
		// Sign-in success shows as StartActivity starting another activity; the wait lasts up to
		// 35 s.
		watch(35000, () -> shadowOf(start).peekNextStartedActivity() != null);
		if (shadowOf(start).peekNextStartedActivity() == null)
			return;
		MainActivity dialer = h.openDialer();
		watch(15000, () -> "Ready".equals(h.status()));
		watch(3000, () -> h.text(dialer, R.id.balance).length() > 0);
		screen(dialer, "dialer");
		String number = System.getProperty("dial");
		if (number == null)
			return;
		String keys = "0123456789*#";
		int[] ids = { R.id.num_zero, R.id.num_one, R.id.num_two, R.id.num_three, R.id.num_four, R.id.num_five,
				R.id.num_six, R.id.num_seven, R.id.num_eight, R.id.num_nine, R.id.num_star, R.id.num_hash };
		// Each character is looked up in keys; one outside it gives index -1 and throws.
		for (char c : number.toCharArray())
			dialer.findViewById(ids[keys.indexOf(c)]).performClick();
		dialer.findViewById(R.id.phone_dial).performClick();
		// Ends once the status has left Trying... and any Ringing state.
		watch(15000, () -> !"Trying...".equals(h.status()) && !h.status().startsWith("Ringing"));
		screen(dialer, "call");
		if (!"Connected".equals(h.status()))
			return;
		// The condition never holds, so this just runs the app for the seconds property, 3 by
		// default.
		watch(1000 * Long.parseLong(System.getProperty("seconds", "3")), () -> false);
		System.out.println("RTP packets echoed by the stand-in: " + h.operator.rtpPackets());
		dialer.findViewById(R.id.call_end).performClick();
		watch(5000, () -> !h.operator.records().isEmpty());
		System.out.println("Call records: " + h.operator.records());
	}

	/** Runs the app until the condition holds or the time is up, printing statuses and toasts. */
	void watch(long millis, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Runs tasks posted to the main looper, such as StartActivity's onMain runnables.
			shadowOf(Looper.getMainLooper()).idle();
			// The status is printed only once h.main is set, and only when it changed.
			if (h.main != null && !h.status().equals(shownStatus))
				System.out.println("status: " + (shownStatus = h.status()));
			if (ShadowToast.shownToastCount() > shownToasts) {
				shownToasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
	}

	/**
	 * Lays the window out at a fixed 480 by 800 pixels, draws it into a bitmap, which needs native
	 * graphics mode, and writes target/screens/name.png, making the folder first.
	 */
	void screen(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
