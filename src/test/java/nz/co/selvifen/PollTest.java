/*
 * Drives the map's sync against the replacement server. Each test opens the map with a wrapped
 * PollManager callback that counts the polls reported to the map, lets a poll run, then checks
 * what the server recorded or what reached the local database, menu, deals and messages. Helpers
 * add rows to the server's live JSON tables, read its received object of posted inputs, and query
 * the local database over a New Zealand bounding box. The cases are queued inputs, an unreachable
 * server, answers flagged buffer_full, and update actions on places and comments.
 */
package nz.co.selvifen;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.deal.DealManager;
import nz.co.selvifen.deal.VoucherDataBase;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.task.TaskCallback;
import nz.co.selvifen.util.APP_CONSTANTS;
import nz.co.selvifen.util.FileWrite;
import server.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync with the server: the map's poll (PollManager, Extractor) against the replacement server. */
public class PollTest extends AppTest {

	/**
	 * The Robolectric application, passed wherever the stores and preferences need a Context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Polls that PollManager has reported back to the map. */
	private int polls;

	/** Opens the map, counting the polls reported to it. */
	private SelviFenMapActivity openMap() {
		SelviFenMapActivity map = startMap();
		PollManager poll = PollManager.GetInstance(map);
		// The map's own callback is kept before it is replaced, so the wrapper can count each
		// report and still pass it on; without the forwarding the map would never hear that a poll
		// ended.
		TaskCallback mapCallback = poll.callback;
		poll.setCallback(success -> { polls++; mapCallback.taskComplete(success); });
		return map;
	}

	/** Opens the map and lets its first poll, 7 s later, run to its end. */
	private void syncedMap() {
		openMap();
		idle(7000);
		// Idling alone does not prove the poll has ended, so the wait holds until the wrapper has
		// counted one report.
		waitFor(() -> polls == 1);
	}

	/** Runs the app until PollManager's next poll is due. */
	private static void untilNextPoll() {
		// Runs the main looper for one POLL_TIME_DEV interval, the delay at which the next poll is
		// expected; tasks due within it run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(APP_CONSTANTS.POLL_TIME_DEV));
	}

	/** Adds a row to the server's live data. */
	private static void serve(String table, String row) throws Exception {
		// Rows are appended at the end of the table's array; a table name the data lacks makes
		// getJSONArray throw JSONException.
		ReplacementServer.data().getJSONArray(table).put(new JSONObject(row));
	}

	private static JSONArray received(String key) throws Exception {
		// Inputs the server recorded as posted by the app, grouped under keys such as user_comment
		// and poi; a key with nothing recorded throws.
		return ReplacementServer.data().getJSONObject("received").getJSONArray(key);
	}

	/** The places in the map's query over New Zealand, every category. */
	private static List<Long> mapIds() {
		List<Long> ids = new ArrayList<>();
		// The bounds run longitude 166 to 179, then latitude -48 to -34, covering the country so
		// every seeded place can appear.
		for (nz.co.selvifen.poi.POI p : DataManager.GetInstance().get(new Double[] {166.0, 179.0, -48.0, -34.0}, 30, 0L))
			ids.add(p.getID());
		return ids;
	}

	private List<String> menuNames() {
		List<String> names = new ArrayList<>();
		// Each category row is a map whose display entry is the label in the menu; the server's
		// display_full value is expected to end up there.
		for (HashMap<String, Object> c : DataManager.GetInstance().getCategoryListReskin(app))
			names.add((String) c.get("display"));
		return names;
	}

	@Test
	public void queuedInputsArePostedStoredByTheServerAndLeaveTheQueue() throws Exception {
		// The photo stored by this test is then expected at index 3 of the server's photos table,
		// after the rows it already holds.
		freshServer();
		openMap();
		DataManager.GetInstance().addComment("Great showers", 0, 102, 1700000500, 5);
		DataManager.reportProblem(104, "Closed for works", "not_here");
		// addPhoto returns the id that names the image file, so the file below must be saved as
		// file_<id>.jpg for the upload to find it.
		long photo = DataManager.GetInstance().addPhoto("101", "Morning mist", 1700000600);
		// The 8x8 size only needs to give a non-empty file on the server.
		FileWrite.saveToInternalSorage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "file_" + photo + ".jpg", app);
		idle(7000);
		// An empty queue shows every input was accepted; an input whose post failed would stay
		// queued and the wait would not end.
		waitFor(() -> DataManager.GetInstance().getUserInputs().isEmpty());
		assertEquals("Great showers", received("user_comment").getJSONObject(0).getString("user_comment"));
		JSONArray pois = received("poi");
		// The poi array holds the problem report first and the photo record second, in the order
		// they were queued.
		assertEquals("not_here", pois.getJSONObject(0).getString("problem"));
		assertEquals(photo, pois.getJSONObject(1).getLong("file_id"));
		JSONObject stored = ReplacementServer.data().getJSONArray("photos").getJSONObject(3);
		assertEquals("Morning mist", stored.getString("title"));
		assertEquals(101, stored.getLong("poi_id"));
		// A length above zero shows the image bytes reached the server, not only the photo's
		// metadata.
		assertTrue(new File("target/server-photos", stored.getString("file")).length() > 0);
	}

	@Test
	public void inputsStayQueuedWhileTheServerIsUnreachableAndGoOutWithTheNextPoll() throws Exception {
		// With the server stopped before the map opens, the first poll cannot reach it.
		ReplacementServer.stop();
		openMap();
		DataManager.GetInstance().addComment("Great showers", 0, 102, 1700000500, 5);
		idle(7000);
		waitFor(() -> polls == 1);
		// The failed poll is still reported to the map, yet the comment stays queued for the next
		// one.
		assertEquals(1, DataManager.GetInstance().getUserInputs().size());
		freshServer();
		// The restarted server is reached by the following poll, one interval later, which then
		// carries the queued comment.
		untilNextPoll();
		waitFor(() -> DataManager.GetInstance().getUserInputs().isEmpty());
		assertEquals("Great showers", received("user_comment").getJSONObject(0).getString("user_comment"));
	}

	@Test
	public void replyReachesTheDatabaseMenuMapDealsAndMessages() throws Exception {
		freshServer();
		// The category update renames id 5 in the menu, and the place delete must remove 108 from
		// the map query.
		serve("cat", "{update_id: 1, action: 'update', _id: 5, display_full: 'Free Wi-Fi hotspots'}");
		serve("poi", "{update_id: 4, action: 'delete', _id: 108}");
		syncedMap();
		assertTrue(menuNames().containsAll(List.of("Lookouts", "Free Wi-Fi hotspots")));
		List<Long> onMap = mapIds();
		assertTrue(onMap.containsAll(List.of(1001L, 1002L, 103L)));
		assertFalse(onMap.contains(108L));
		assertEquals("5am - 11pm", DataManager.GetInstance().getPOIInformation(app, 103).getHours());
		assertEquals("1", SelviFenPreferences.getUserID(app));
		// The stored update id moves to 6, the highest update_id among the server's rows, and is
		// where the next poll asks from.
		assertEquals(6, SelviFenPreferences.getUpdateID(app));
		assertEquals("Lovely quiet spot, bring insect repellent.", DataManager.GetInstance().getPOIComments(101, app)[0][0]);
		assertEquals(501, DealManager.GetInstance().getDeals().get(0).getId());
		assertEquals(106, DealManager.GetInstance().getSuggestions().get(0).getPoiId());
		assertArrayEquals(new String[] {"Welcome! New places have been added near you."},
				VoucherDataBase.GetInstance(app).getMessages());
	}

	@Test
	public void fullBufferPollsAgainAtOnceAndPollingGoesOn() throws Exception {
		freshServer();
		// the first answer carries two of the server's rows and buffer_full: the second request,
		// which reaches update id 6, follows at once, and the map hears of both as one poll
		syncedMap();
		// The first poll has already stored 6, the end of both requests.
		assertEquals(6, SelviFenPreferences.getUpdateID(app));
		DataManager.GetInstance().addComment("Great showers", 0, 102, 1700000500, 5);
		untilNextPoll();
		waitFor(() -> polls == 2);
		// The comment posted in the second poll returns as update 7 and is then readable among
		// place 102's local comments.
		assertEquals(7, SelviFenPreferences.getUpdateID(app));
		assertEquals("Great showers", DataManager.GetInstance().getPOIComments(102, app)[0][0]);
	}

	@Test
	public void fullBufferThatChangesNoPlaceStillPollsAgainAndCallsBack() {
		freshServer();
		syncedMap();
		// asked again from update id 1, the first answer holds only two places the app has already
		SelviFenPreferences.setUpdateID(app, 1);
		// The follow-up request must still go out and the callback still fire when the first
		// answer changes nothing; otherwise polls would stay at 1 and the update id at 1.
		untilNextPoll();
		waitFor(() -> polls == 2);
		assertEquals(6, SelviFenPreferences.getUpdateID(app));
	}

	@Test
	public void placeSentAsUpdateThatTheAppLacksIsInsertedWithItsId() throws Exception {
		freshServer();
		// An update for an id the app lacks must insert the place under id 1050 instead of being
		// dropped.
		serve("poi", "{update_id: 4, action: 'update', _id: 1050, name: 'Totara Flat Hut', latitude: -42.1,"
				+ " longitude: 172.1, priority: 5, icon: '11', category_major: 1}");
		syncedMap();
		assertEquals("Totara Flat Hut", DataManager.GetInstance().getPOIInformation(app, 1050).getName());
		assertTrue(mapIds().contains(1050L));
	}

	@Test
	public void commentUpdateIsAppliedAndEachCommentKeepsItsOwnValues() throws Exception {
		freshServer();
		// The new comment 1002 and the update of 1001 carry different texts, replies, times and
		// ratings, so any mix-up between the two rows shows.
		serve("user_comment", "{update_id: 5, action: 'new', _id: '1002', poi_id: 101, user_id: 8,"
				+ " comment_text_en: 'Good water', reply_text_en: null, modified: 1700000100, rating: '3'}");
		serve("user_comment", "{update_id: 6, action: 'update', _id: '1001', poi_id: 101, user_id: 7,"
				+ " comment_text_en: 'Lovely spot.', reply_text_en: 'Thanks!', modified: 1700000000, rating: '5'}");
		syncedMap();
		String[][] comments = DataManager.GetInstance().getPOIComments(101, app);
		// Each row reads comment, reply, modified time, rating; here the later modified time comes
		// first.
		assertArrayEquals(new String[] {"Good water", null, "1700000100", "3"}, comments[0]);
		assertArrayEquals(new String[] {"Lovely spot.", "Thanks!", "1700000000", "5"}, comments[1]);
	}
}
