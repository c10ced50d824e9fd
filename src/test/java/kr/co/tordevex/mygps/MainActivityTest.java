/*
 * Robolectric tests of MainActivity, the main screen: asking for location permission, listening to
 * the GPS and network providers, showing last-known and current fixes with their geocoded
 * addresses, and the loading dialog. They also cover the alert shown when providers are off, the
 * send, refresh and map buttons, the scale spinner and closing by pressing back twice. setUp
 * clears the static fix fields and the queued addresses, and it enables both providers on the
 * shadow LocationManager. Tests that need permissions call grant() before start() so the activity
 * finds them at creation. deliver() pushes one fix to the registered listeners and drains the main
 * looper so the screen updates before the asserts.
 */
package kr.co.tordevex.mygps;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import kr.co.tordevex.mygps.compass.MyCompassActivity;
import kr.co.tordevex.mygps.ruler.RulerActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAddressGeocoder.class)
public class MainActivityTest {
	/**
	 * The order matters: the requested permissions are compared to this array in order, and each
	 * result array a test passes lines up with it index by index.
	 */
	private static final String[] LOCATION = { ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION };

	/**
	 * Shadow of the application's LocationManager; setUp fetches it again before each test.
	 */
	private ShadowLocationManager m_locations;

	@Before
	public void setUp() {
		resetFixes();
		ShadowAddressGeocoder.s_addresses.clear();
		m_locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		// Both providers start enabled, so the providers-off alert appears only in tests that turn
		// them off.
		m_locations.setProviderEnabled(GPS_PROVIDER, true);
		m_locations.setProviderEnabled(NETWORK_PROVIDER, true);
	}

	/**
	 * Package-private because BaseActivityTest calls it too. MainActivity keeps its fixes in
	 * static fields, which outlive any one activity.
	 */
	static void resetFixes() {
		MainActivity.gps_currentLocation = null;
		MainActivity.gps_lastKnownLocation = null;
		MainActivity.network_currentLocation = null;
		MainActivity.network_lastKnownLocation = null;
	}

	/**
	 * Builds a fix holding only a provider, a latitude and a longitude; these are all the screens
	 * under test read in these tests.
	 */
	static Location fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/**
	 * Grants both location permissions to the application as a whole, so an activity started
	 * afterwards, or one that checks again, finds them granted.
	 */
	private static void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * simulateLocation hands the fix to the listeners registered at that moment, and idling runs
	 * whatever work they post to the main thread.
	 */
	private void deliver(Location location) {
		m_locations.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsScreenLogsAppOpenAndAsksForLocation() {
		MainActivity activity = start();

		assertFalse(activity.findViewById(R.id.btn_map).isEnabled());
		assertFalse(activity.findViewById(R.id.btn_send).isEnabled());
		assertEquals("", text(activity, R.id.tv_address_current));
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.banner_bottom);
		assertEquals(1, banner.getChildCount());
		assertEquals(Utils.getDpToPixel(activity, 50), banner.getLayoutParams().height);
		// The first message logged under the analytics tag records the app-open event with the
		// screen's name.
		assertEquals("app_open value=MyGpsActivity", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(LOCATION, request.requestedPermissions);
		// Request code 2 is the code the permission-result tests pass back to
		// onRequestPermissionsResult.
		assertEquals(2, request.requestCode);
		activity.findViewById(R.id.btn_popup_mycompass).performClick();
		assertEquals(MyCompassActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btn_popup_ruler).performClick();
		assertEquals(RulerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void grantedPermissionsStartTheFix() {
		MainActivity activity = start();
		// Nothing listens yet, because the permissions have not been granted.
		assertTrue(m_locations.getLocationUpdateListeners().isEmpty());

		grant();
		// Both results GRANTED with code 2 register exactly one listener for each provider.
		activity.onRequestPermissionsResult(2, LOCATION, new int[] { PERMISSION_GRANTED, PERMISSION_GRANTED });

		assertEquals(1, m_locations.getLocationUpdateListeners(GPS_PROVIDER).size());
		assertEquals(1, m_locations.getLocationUpdateListeners(NETWORK_PROVIDER).size());
	}

	@Test
	public void deniedOrCancelledPermissionsShowTheDenyToast() {
		MainActivity activity = start();
		// The three answers are an empty array, as when the request is cancelled, and a denial in
		// either position. Each shows the toast, and no listener is ever registered.
		int[][] answers = { {}, { PERMISSION_DENIED, PERMISSION_GRANTED }, { PERMISSION_GRANTED, PERMISSION_DENIED } };
		for (int[] answer : answers) {
			ShadowToast.reset();
			activity.onRequestPermissionsResult(2, LOCATION, answer);
			assertEquals("Permission always deny", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(m_locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void lastKnownFixesAndTheirAddressAreShown() {
		grant();
		m_locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 37.5, 127.0));
		m_locations.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 35.1, 129.0));
		ShadowAddressGeocoder.s_addresses.add(ShadowAddressGeocoder.address("KR", "Seoul", "Jung-gu"));
		ShadowAddressGeocoder.s_addresses.add(ShadowAddressGeocoder.address("JP", "Tokyo"));

		MainActivity activity = start();

		assertEquals("37.5", text(activity, R.id.tv_gps_last_latitude));
		assertEquals("127.0", text(activity, R.id.tv_gps_last_longitude));
		assertEquals("35.1", text(activity, R.id.tv_network_last_latitude));
		assertEquals("129.0", text(activity, R.id.tv_network_last_longitude));
		// Both queued addresses contribute their lines, one per line, and the country and code
		// come from the first: Seoul Jung-gu, Tokyo, Korea(KR).
		assertEquals("Seoul Jung-gu\nTokyo\nKorea(KR)", text(activity, R.id.tv_address_last));
	}

	@Test
	public void lastAddressOfTheNetworkFixFallsBackToNotFound() {
		grant();
		m_locations.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 35.1, 129.0));

		MainActivity activity = start();

		// With no addresses queued the geocoder returns an empty list, so the error string is
		// shown. The GPS fields stay empty because only a network fix exists.
		assertEquals("", text(activity, R.id.tv_gps_last_latitude));
		assertEquals(activity.getString(R.string.address_not_found_error), text(activity, R.id.tv_address_last));
	}

	@Test
	public void currentFixShowsAddressEnablesButtonsAndStopsListening() {
		grant();
		ShadowAddressGeocoder.s_addresses.add(ShadowAddressGeocoder.address("KR", "Seoul"));
		MainActivity activity = start();
		// The loading dialog is up while the screen waits for the first fix.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		deliver(fix(NETWORK_PROVIDER, 35.1, 129.0));

		assertEquals("35.1", text(activity, R.id.tv_network_current_latitude));
		assertEquals("129.0", text(activity, R.id.tv_network_current_longitude));
		// Only a network fix was delivered, so the GPS current fields stay empty.
		assertEquals("", text(activity, R.id.tv_gps_current_latitude));
		assertEquals("Seoul\nKorea(KR)", text(activity, R.id.tv_address_current));
		assertTrue(activity.findViewById(R.id.btn_map).isEnabled());
		assertTrue(activity.findViewById(R.id.btn_send).isEnabled());
		assertFalse(loading.isShowing());
		// One fix is enough: the buttons turn on, the dialog closes and every listener is removed.
		assertTrue(m_locations.getLocationUpdateListeners().isEmpty());
		activity.findViewById(R.id.btn_map).performClick();
		assertEquals(BaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void providersOffAlertOpensSettingsAndRequestsUpdatesOnReturn() {
		grant();
		m_locations.setProviderEnabled(GPS_PROVIDER, false);
		m_locations.setProviderEnabled(NETWORK_PROVIDER, false);
		MainActivity activity = start();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.alert_title), shadowOf(alert).getTitle());

		// The positive button opens the location settings for a result with request code 0. Idling
		// lets the click's posted work run before the started intent is read.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		assertEquals(0, settings.requestCode);
		// Only GPS is turned back on before the result returns, so only a GPS listener is
		// registered and the loading dialog shows again.
		m_locations.setProviderEnabled(GPS_PROVIDER, true);
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);

		assertEquals(1, m_locations.getLocationUpdateListeners(GPS_PROVIDER).size());
		assertTrue(m_locations.getLocationUpdateListeners(NETWORK_PROVIDER).isEmpty());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void providersOffAlertIgnoreHidesLoading() {
		grant();
		m_locations.setProviderEnabled(GPS_PROVIDER, false);
		m_locations.setProviderEnabled(NETWORK_PROVIDER, false);
		start();
		// The first dialog shown is the loading dialog, opened before the providers-off alert.
		Dialog loading = ShadowDialog.getShownDialogs().get(0);

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(loading.isShowing());
	}

	@Test
	public void gpsButtonOpensSettingsAndReturnWithProvidersOffHidesLoading() {
		grant();
		MainActivity activity = start();
		// The providers go off after start, so the first fix arrives normally and the later return
		// from settings finds both of them off.
		m_locations.setProviderEnabled(GPS_PROVIDER, false);
		m_locations.setProviderEnabled(NETWORK_PROVIDER, false);
		deliver(fix(GPS_PROVIDER, 37.5, 127.0));

		activity.findViewById(R.id.btn_gps).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		// Dialog count before the return, to prove that the return shows exactly one more dialog,
		// which is already hidden when checked.
		int dialogs = ShadowDialog.getShownDialogs().size();
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);

		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(m_locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void refreshAsksForANewFix() {
		grant();
		MainActivity activity = start();
		deliver(fix(GPS_PROVIDER, 37.5, 127.0));
		assertTrue(m_locations.getLocationUpdateListeners().isEmpty());

		activity.findViewById(R.id.btn_refresh).performClick();

		// After the first fix removed all listeners, refresh registers one per provider again and
		// shows the loading dialog.
		assertEquals(2, m_locations.getLocationUpdateListeners().size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancellingLoadingStopsListenersAndToasts() {
		grant();
		MainActivity activity = start();

		// Cancelling runs the dialog's cancel handling on the main thread, which idle() then
		// drains.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(m_locations.getLocationUpdateListeners().isEmpty());
		assertEquals(activity.getString(R.string.address_search_cancel), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendSharesAddressAndTheFourCoordinatePairs() {
		grant();
		m_locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 37.5, 127.0));
		ShadowAddressGeocoder.s_addresses.add(ShadowAddressGeocoder.address("KR", "Seoul"));
		MainActivity activity = start();
		deliver(fix(GPS_PROVIDER, 37.6, 127.1));

		activity.findViewById(R.id.btn_send).performClick();

		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		// The network pairs read 0.0, 0.0 because no network fix, last or current, exists in this
		// test.
		assertEquals("##Address##=>[ Seoul\nKorea(KR) ] \r\n\r\n"
				+ "##GPS##=>[ Last : 37.5, 127.0 ] [ Current : 37.6, 127.1 ] \r\n\r\n"
				+ "##NETWORK##=>[ Last : 0.0, 0.0 ] [ Current : 0.0, 0.0 ]", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void spinnerOffersScales12To20And16ByDefault() {
		MainActivity activity = start();
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
		// Five entries, from 12 Scale at index 0 to 20 Scale at index 4; 16 is the static default
		// before any choice.
		assertEquals(5, spinner.getCount());
		assertEquals("12 Scale", spinner.getItemAtPosition(0).toString());
		assertEquals("20 Scale", spinner.getItemAtPosition(4).toString());
		assertEquals(16, MainActivity.m_selectMapScale);

		spinner.setSelection(4);
		// Spinner selection is reported through posted work, so the static scale changes only
		// after idling.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(20, MainActivity.m_selectMapScale);
	}

	@Test
	public void backTwiceWithinTwoSecondsCloses() {
		MainActivity activity = start();

		activity.onBackPressed();
		// The first press only shows the guide toast; the second, within the window, finishes the
		// activity.
		assertEquals(activity.getString(R.string.backbutton), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();

		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAfterTheWindowOnlyShowsTheGuideAgain() throws InterruptedException {
		MainActivity activity = start();
		activity.onBackPressed();
		// The handler reads the wall clock.
		Thread.sleep(2100);
		// The 2100 ms sleep passes the two-second window. Resetting the toasts makes the check
		// below see only the toast from the next press.
		ShadowToast.reset();

		activity.onBackPressed();

		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.backbutton), ShadowToast.getTextOfLatestToast());
	}
}
