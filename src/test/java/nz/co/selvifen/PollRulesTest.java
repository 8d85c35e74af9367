package nz.co.selvifen;

import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import nz.co.selvifen.deal.DealManager;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.AppWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules by which PollManager.startWithLocationChange schedules a background poll. PollManager
 * reads the hour through Calendar, that is the wall clock in the default time zone: clockAt picks
 * the zone that puts the wall clock at the given time.
 */
public class PollRulesTest extends AppTest {

	private static final long DAY = 24 * 3600 * 1000L;
	private PollManager poll;

	/** Sets the default time zone so that the local time now is hour:minute. */
	static void clockAt(int hour, int minute) {
		long utc = System.currentTimeMillis() / 60000 % 1440;
		long offset = ((hour * 60 + minute - utc) % 1440 + 1440) % 1440;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
	}

	@After
	public void systemZone() {
		TimeZone.setDefault(null);
	}

	@Before
	public void inBackground() {
		poll = PollManager.GetInstance(RuntimeEnvironment.getApplication());
		AppWatcher.GetInstance().setInBackGround(true);
	}

	/** Minutes until the scheduled poll, or -1 if none is scheduled. */
	private long minutesToPoll() {
		if (!poll.dealHandler.hasCallbacks(poll.mHandlerTask))
			return -1;
		long due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
		return Math.round((due - SystemClock.uptimeMillis()) / 60000.0);
	}

	/** A poll ends now, as the Extractor ends it, with or without deals or suggestions in the answer. */
	private void pollEnds(boolean deals) {
		DealManager.GetInstance().notifyServerResponseContainedDeals(deals);
		poll.executorCallback.taskComplete(true);
	}

	private static void lastActiveDaysAgo(double days) {
		SelviFenPreferences.setLastActiveDateInMillisec(RuntimeEnvironment.getApplication(),
				System.currentTimeMillis() - (long) (days * DAY));
	}

	@Test
	public void byDayMovingTwentyKilometresPollsAtOnceElseAfterTheLastPollOrNotificationUntilTenPm() {
		clockAt(12, 30);
		poll.startWithLocationChange(20000);
		assertEquals(0, minutesToPoll());
		pollEnds(false);
		poll.startWithLocationChange(19999);
		assertEquals(30, minutesToPoll());
		clockAt(21, 20);
		poll.startWithLocationChange(0);
		assertEquals(30, minutesToPoll());
		clockAt(21, 30); // the poll would fall at 22:00
		poll.startWithLocationChange(0);
		assertEquals(-1, minutesToPoll());
		clockAt(12, 30);
		pollEnds(true);
		poll.startWithLocationChange(0);
		assertEquals(120, minutesToPoll());
		poll.startWithLocationChange(25000);
		assertEquals(0, minutesToPoll());
	}

	@Test
	public void atNightFrom11pmThePollWaitsFor7amPlusUpToHalfAnHourWhateverTheDistance() {
		clockAt(23, 30);
		poll.startWithLocationChange(50000);
		long minutes = minutesToPoll();
		assertTrue(minutes + " min", minutes >= 450 && minutes <= 480);
		clockAt(3, 0);
		poll.startWithLocationChange(0);
		minutes = minutesToPoll();
		assertTrue(minutes + " min", minutes >= 240 && minutes <= 270);
	}

	@Test
	public void lastActiveTwoToTenDaysAgoPollsOnlyOnceAt10_13And18hOverTenDaysNever() throws Exception {
		// The rule compares the hour of the last poll with the hour now; a poll ended in this test
		// is in this hour in any zone, so the time of the last poll is set an hour back.
		Field lastPoll = PollManager.class.getDeclaredField("timeLastPoll");
		lastPoll.setAccessible(true);
		lastPoll.setLong(poll, System.currentTimeMillis() - 3600 * 1000L); // an hour ago
		lastActiveDaysAgo(3);
		for (int hour : new int[] { 10, 13, 18 }) {
			clockAt(hour, 30);
			poll.startWithLocationChange(0);
			assertEquals(0, minutesToPoll());
			poll.stop();
		}
		clockAt(11, 30);
		poll.startWithLocationChange(50000);
		assertEquals(-1, minutesToPoll());
		clockAt(13, 30);
		pollEnds(false);
		poll.startWithLocationChange(0);
		assertEquals(-1, minutesToPoll());
		lastPoll.setLong(poll, System.currentTimeMillis() - 3600 * 1000L);
		lastActiveDaysAgo(11);
		poll.startWithLocationChange(0);
		assertEquals(-1, minutesToPoll());
		lastActiveDaysAgo(1.9); // day rules: the poll is overdue
		poll.startWithLocationChange(0);
		assertEquals(0, minutesToPoll());
	}
}
