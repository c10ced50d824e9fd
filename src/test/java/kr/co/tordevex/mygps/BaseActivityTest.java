/*
 * Robolectric tests of BaseActivity, the map screen, which reads static state when it starts: the
 * four fix fields and m_selectMapScale of MainActivity, and the address queue of
 * ShadowAddressGeocoder. setUp resets that state, and each test sets what it needs and builds the
 * activity with start(). Then camera() and rows() read where the map was centred and what the
 * address window shows. Further tests tap the address window, the share button and the menu, and
 * check the intents, files, broadcasts and toasts that follow.
 */
package kr.co.tordevex.mygps;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static kr.co.tordevex.mygps.MainActivityTest.fix;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAddressGeocoder.class)
public class BaseActivityTest {
	/**
	 * These fields are static, so values left by an earlier test would survive into the next one.
	 * The zoom goes back to 16, the value the fallback test's camera strings expect.
	 */
	@Before
	public void setUp() {
		MainActivityTest.resetFixes();
		ShadowAddressGeocoder.s_addresses.clear();
		MainActivity.m_selectMapScale = 16;
	}

	/**
	 * Idling the main looper runs work posted during setup, so the camera and the address window
	 * are filled in before a test reads them.
	 */
	private static BaseActivity start() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The map stand-in's text: the camera's centre and zoom. */
	private static String camera(BaseActivity activity) {
		ViewGroup map = (ViewGroup) activity.getFragmentManager().findFragmentById(R.id.map).getView();
		return ((TextView) map.getChildAt(0)).getText().toString();
	}

	/**
	 * One string per child of the address window, in child order; any child that is not a TextView
	 * makes the cast throw.
	 */
	private static String[] rows(BaseActivity activity) {
		ViewGroup window = (ViewGroup) activity.findViewById(R.id.ll_address);
		String[] rows = new String[window.getChildCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = ((TextView) window.getChildAt(i)).getText().toString();
		}
		return rows;
	}

	@Test
	public void mapCentresOnTheFixAtTheChosenZoomWithTheAddressMarker() {
		// With two addresses queued, the expected rows are the first address's lines joined by a
		// space, then the second's lines, then the first one's country and code, then the fix with
		// six decimals, then the tap prompt.
		MainActivity.network_currentLocation = fix(NETWORK_PROVIDER, 35.1, 129.0);
		MainActivity.m_selectMapScale = 18;
		ShadowAddressGeocoder.s_addresses.add(ShadowAddressGeocoder.address("KR", "Seoul", "Jung-gu"));
		ShadowAddressGeocoder.s_addresses.add(ShadowAddressGeocoder.address("JP", "Tokyo"));

		BaseActivity activity = start();

		assertEquals("35.1, 129.0 zoom 18.0", camera(activity));
		assertArrayEquals(new String[] { "Seoul Jung-gu", "Tokyo", "Korea(KR)", "35.100000, 129.000000",
				"Touch to send the coordinates." }, rows(activity));
	}

	@Test
	public void bestFixFallsBackFromGpsToNetworkToLastGpsToLastNetwork() {
		// Each start() builds a fresh activity that reads the fields again, so nulling the best
		// fix in turn shows the next one: 1,1 then 2,2, then 3,3, then 4,4.
		MainActivity.gps_currentLocation = fix(GPS_PROVIDER, 1, 1);
		MainActivity.network_currentLocation = fix(NETWORK_PROVIDER, 2, 2);
		MainActivity.gps_lastKnownLocation = fix(GPS_PROVIDER, 3, 3);
		MainActivity.network_lastKnownLocation = fix(NETWORK_PROVIDER, 4, 4);

		assertEquals("1.0, 1.0 zoom 16.0", camera(start()));
		MainActivity.gps_currentLocation = null;
		assertEquals("2.0, 2.0 zoom 16.0", camera(start()));
		MainActivity.network_currentLocation = null;
		assertEquals("3.0, 3.0 zoom 16.0", camera(start()));
		MainActivity.gps_lastKnownLocation = null;
		assertEquals("4.0, 4.0 zoom 16.0", camera(start()));
	}

	@Test
	public void noFixShowsTheFailureToastAndNotFoundAddress() {
		// With every fix null, the camera stays at 0.0, 0.0 with zoom 0.0, and a tap still shares
		// a location of 0.0, 0.0.
		BaseActivity activity = start();

		assertEquals("Locator is a failure.", ShadowToast.getTextOfLatestToast());
		assertEquals("0.0, 0.0 zoom 0.0", camera(activity));
		assertEquals(activity.getString(R.string.address_not_found), rows(activity)[0]);

		activity.findViewById(R.id.ll_address).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("##LOCATION##=>[ 0.0, 0.0 ]"));
	}

	@Test
	public void tappingTheInfoWindowSharesAddressAndLocation() {
		MainActivity.gps_currentLocation = fix(GPS_PROVIDER, 37.5, 127.0);
		ShadowAddressGeocoder.s_addresses.add(ShadowAddressGeocoder.address("KR", "Seoul", "Jung-gu"));
		BaseActivity activity = start();

		activity.findViewById(R.id.ll_address).performClick();

		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		// The address part ends its lines with a comma, a space and a line break before the
		// country and code. The location keeps the fix's plain double text, 37.5 rather than six
		// decimals.
		assertEquals("##Address##=>[ Seoul Jung-gu, \nKorea(KR) ] \r\n\r\n##LOCATION##=>[ 37.5, 127.0 ]",
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareSavesASnapshotJpegAndOffersIt() {
		// The permission is granted and storage mounted so that sharing can write a file. The
		// count of one below also proves that the earlier tap, on an activity only created, wrote
		// nothing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity.gps_currentLocation = fix(GPS_PROVIDER, 37.5, 127.0);
		// A tap before the map is ready saves nothing.
		Robolectric.buildActivity(BaseActivity.class).create().get().findViewById(R.id.btn_share).performClick();
		BaseActivity activity = start();

		activity.findViewById(R.id.btn_share).performClick();

		// One non-empty file is expected, named share_ then digits and dashes, then .jpg.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/MyRoadCCTV").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("share_[0-9-]+\\.jpg") && saved[0].length() > 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("file://" + saved[0].getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void shareWithoutStoragePermissionAsksAndDenialToasts() {
		// No permission is granted here, so the tap requests storage access instead of saving, and
		// request code 1 is then answered with a denial.
		BaseActivity activity = start();

		activity.findViewById(R.id.btn_share).performClick();
		assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		activity.onRequestPermissionsResult(1, new String[] { WRITE_EXTERNAL_STORAGE }, new int[] { PERMISSION_DENIED });

		assertEquals("Permission always deny", ShadowToast.getTextOfLatestToast());
		// No broadcast means no file was passed to the media scanner.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void backItemClosesTheMap() {
		BaseActivity activity = start();
		// The menu item with id 1 is titled Back, and clicking it finishes the activity.
		assertEquals("Back", shadowOf(activity).getOptionsMenu().findItem(1).getTitle());

		shadowOf(activity).clickMenuItem(1);

		assertTrue(activity.isFinishing());
	}
}
