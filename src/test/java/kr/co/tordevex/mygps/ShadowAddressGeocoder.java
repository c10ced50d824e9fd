/*
 * Robolectric shadow of Geocoder: it reports that a geocoder is present and answers every address
 * lookup with the front of the queue a test fills, whatever the coordinates. Tests clear the queue
 * in setUp.
 */
package kr.co.tordevex.mygps;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Test geocoder: every Geocoder the app makes answers with the addresses a test gives.
 */
@Implements(Geocoder.class)
public class ShadowAddressGeocoder {
	/**
	 * Static, so it is shared by every Geocoder instance and survives between tests unless
	 * cleared.
	 */
	static List<Address> s_addresses = new ArrayList<Address>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// A new list holding at most maxResults entries from the front; for example, three queued
		// and maxResults 1 gives only the first.
		return new ArrayList<Address>(s_addresses.subList(0, Math.min(maxResults, s_addresses.size())));
	}

	static Address address(String countryCode, String... lines) {
		Address address = new Address(Locale.US);
		for (int i = 0; i < lines.length; i++) {
			address.setAddressLine(i, lines[i]);
		}
		// Any code other than KR gets the country name Japan.
		address.setCountryName(countryCode.equals("KR") ? "Korea" : "Japan");
		address.setCountryCode(countryCode);
		return address;
	}
}
