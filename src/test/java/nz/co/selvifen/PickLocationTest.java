/*
 * Tests the location picker's two exits: capturing finishes with RESULT_OK and hands back the map
 * camera's target as latitude and longitude extras, and cancelling finishes with RESULT_CANCELED
 * and no position.
 */
package nz.co.selvifen;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import nz.co.brivator.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location picker that the contribution screens open. */
public class PickLocationTest extends AppTest {

	@Test
	public void selectLocationHandsBackTheMapCentre() {
		// setup() creates, starts and resumes the activity, so the map fragment exists before its
		// camera is moved to a known point at zoom 12 with no tilt or bearing.
		PickLocationFragmentActivity pick = Robolectric.buildActivity(PickLocationFragmentActivity.class).setup().get();
		((SupportMapFragment) pick.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
				.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(-41.3, 174.8), 12, 0, 0)));
		// The capture button is expected to read the camera target, so the -41.3, 174.8 set above
		// is what must come back.
		pick.findViewById(R.id.buttonCaptureLocation).performClick();
		ShadowActivity shadow = shadowOf(pick);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// A missing extra reads as the default 0 and fails the comparison instead of throwing;
		// 1e-9 only absorbs double rounding.
		assertEquals(-41.3, shadow.getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(174.8, shadow.getResultIntent().getDoubleExtra("longitude", 0), 1e-9);
	}

	@Test
	public void cancelHandsBackCanceled() {
		PickLocationFragmentActivity pick = Robolectric.buildActivity(PickLocationFragmentActivity.class).setup().get();
		// The camera is not moved here, so the cancel result cannot depend on where the map
		// points.
		pick.findViewById(R.id.buttonCancel).performClick();
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
	}
}
