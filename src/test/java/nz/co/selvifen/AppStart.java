/*
 * Runs the app under Robolectric against a local replacement server. It starts the splash
 * activity, waits for the intent it sends next and builds the map activity from that intent. It
 * accepts the disclaimer if it shows and lets the screen settle, then prints texts and marker
 * titles, saves two screenshots and opens the menu between them. The main looper is advanced by
 * hand, with short real sleeps so other threads can run.
 */
package nz.co.selvifen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import nz.co.brivator.R;
import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the README's start command (not a test; left out of the default run):
 * starts the replacement server, launches the launcher activity the way Android does, goes on to
 * the map screen it opens, prints the texts on screen and writes PNG screenshots under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		// Turns off CloseGuard reporting of resources left unclosed.
		dalvik.system.CloseGuard.setEnabled(false);
		ReplacementServer.start();
		Activity splash = Robolectric.buildActivity(SelviFenActivity.class).setup().get();
		print("Splash", splash.getWindow().getDecorView());
		Intent next = null;
		// At most 200 rounds, each moving the main looper clock by 100 ms and sleeping 50 ms of
		// real time: about 20 s of app time and 10 s of wall time.
		for (int i = 0; i < 200 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash).getNextStartedActivity();
			if (next == null) Thread.sleep(50);
		}
		SelviFenMapActivity map = Robolectric.buildActivity(SelviFenMapActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Only the most recent dialog is checked, and it is clicked only while it is showing.
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		if (disclaimer != null && disclaimer.isShowing()) {
			print("Disclaimer", disclaimer.getWindow().getDecorView());
			disclaimer.findViewById(R.id.buttonDisclaimerAgree).performClick();
		}
		// Forty rounds of 250 ms give the map 10 s of looper time, plus 2 s of real sleep for
		// background work.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(50);
		}
		View screen = map.getWindow().getDecorView();
		print("Map screen", screen);
		System.out.println("== Markers on the map ==");
		for (Marker m : ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers())
			System.out.println("  " + m.getTitle());
		shot(screen, "target/map-screen.png");
		map.toggle();
		// idle runs the tasks already due without moving the clock, so work queued by toggle runs
		// before the menu is printed.
		shadowOf(Looper.getMainLooper()).idle();
		print("Menu", map.findViewById(R.id.menu_listview));
		shot(screen, "target/map-menu.png");
		map.finish();
		ReplacementServer.stop();
	}

	private static void print(String title, View root) {
		System.out.println("== " + title + " ==");
		printTexts(root);
	}

	private static void printTexts(View v) {
		// Hidden views are skipped together with their whole subtrees.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}

	private static void shot(View v, String path) throws Exception {
		// The view must already have a size, because createBitmap throws for a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(path));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + path);
	}
}
