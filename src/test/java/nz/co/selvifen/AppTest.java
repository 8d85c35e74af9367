package nz.co.selvifen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: runs the app as Android does under Robolectric. The app keeps its state in
 * static singletons, which Robolectric does not reset between tests, so each test starts with
 * them cleared as a new process would. Background tasks run at once on the test's thread, so no
 * task of one test ends inside the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static final String[] SINGLETONS = { "nz.co.selvifen.db.DataManager",
			"nz.co.selvifen.util.SettingsManager", "nz.co.drasavel.Decorator", "nz.co.selvifen.util.Translator",
			"nz.co.selvifen.util.AppWatcher", "nz.co.selvifen.PollManager", "nz.co.selvifen.deal.DealManager",
			"nz.co.selvifen.deal.VoucherDataBase", "nz.co.selvifen.preference.SelviFenPreferences",
			"nz.co.selvifen.preference.DealPreferences", "nz.co.selvifen.util.CameraManager",
			"nz.co.selvifen.menu.MenuAdapter", "nz.co.selvifen.menu.MenuHandler",
			"nz.co.selvifen.util.PushNotificationManager" };

	@Before
	public void resetProcessState() throws Exception {
		for (String name : SINGLETONS) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
				f.setAccessible(true);
				if (f.getType() == boolean.class) f.setBoolean(null, false);
				else if (f.getType() == long.class) f.setLong(null, 0);
				else if (Collection.class.isAssignableFrom(f.getType())) ((Collection<?>) f.get(null)).clear();
				else if (!f.getType().isPrimitive() && f.getType() != String.class) f.set(null, null);
			}
		}
		Field category = SelviFenMapActivity.class.getDeclaredField("categorySearch");
		category.setAccessible(true);
		category.set(null, -1L);
		nz.co.selvifen.util.APP_CONSTANTS.CUSTOM_ID = 0;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Starts the replacement server afresh, with the data that it ships. */
	protected static void freshServer() {
		server.ReplacementServer.stop();
		server.ReplacementServer.start();
	}

	/** Runs the main looper for the given time, letting background tasks post their results. */
	protected static void idle(long millis) {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try { Thread.sleep(5); } catch (InterruptedException e) { }
		}
	}

	/** Runs the main looper until the condition holds, failing after ten seconds of real time. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
	}

	/** Launches the app from its launcher activity and returns the intent that the splash starts. */
	protected static Intent launch() {
		final Activity splash = Robolectric.buildActivity(SelviFenActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Launches the app and opens the map screen that the splash starts. */
	protected static SelviFenMapActivity startMap() {
		return Robolectric.buildActivity(SelviFenMapActivity.class, launch()).setup().get();
	}
}
