/*
 * Shows the device's position on a Google map with a marker whose info window lists the
 * reverse-geocoded address, and lets the user share either that text or a JPEG snapshot of the
 * map. onCreate picks a position from MainActivity's static fields and requests the map
 * asynchronously. onMapReady configures the map and calls startDemo, which builds addressText,
 * installs the info-window adapter and click listener, moves the camera and adds the marker. The
 * share button goes through checkPermission_storage, and possibly onRequestPermissionsResult, to
 * screenshot, whose callback writes the file and shares it. mMap stays null until onMapReady, so
 * code that uses getMap must run only after it.
 */
package kr.co.tordevex.mygps;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends FragmentActivity implements OnMapReadyCallback{

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; only
	 * this code can lead to a screenshot.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private GoogleMap mMap;
	/**
	 * Zoom level copied from MainActivity in onCreate; startDemo uses it only when a location was
	 * found.
	 */
	private int mapScale;

	private Location currentLocation = null;
	private Location lastKnownLocation = null;
	/**
	 * Address text shared by the marker title and the info-window click handler; its pieces are
	 * comma-separated, and both readers split it on commas.
	 */
	private String addressText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);

		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		mapScale = MainActivity.m_selectMapScale;

		// Takes the first non-null of the GPS current fix, the network current fix, the GPS last
		// known fix and the network last known fix; if all are null, currentLocation stays null
		// and startDemo reports failure.
		currentLocation = MainActivity.gps_currentLocation;
		if (currentLocation == null) {
			currentLocation = MainActivity.network_currentLocation;
			if (currentLocation == null) {
				if (MainActivity.gps_lastKnownLocation != null){
					currentLocation = MainActivity.gps_lastKnownLocation;
				}
				if (currentLocation == null) {
					if (MainActivity.network_lastKnownLocation != null){
						currentLocation = MainActivity.network_lastKnownLocation;
					}
				}
			}
		}

		ImageButton btn_share = (ImageButton)findViewById(R.id.btn_share);
		if (btn_share != null) {

			btn_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkPermission_storage();
				}
			});

		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_EXTERNAL_STORAGE: {
				// An empty result array, as for a cancelled request, goes to the deny toast just
				// like a refusal.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					screenshot();
				} else {
					Toast.makeText(this, "Permission always deny", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected GoogleMap getMap() {
		return mMap;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.setIndoorEnabled(false);
		mMap.setTrafficEnabled(false);
		mMap.setBuildingsEnabled(true);
		mMap.getUiSettings().setZoomControlsEnabled(true);

		// startDemo reads the map through getMap(), so it has to run after mMap is assigned here.
		startDemo();
	}

	void startDemo() {
		// With no location these stay 0, so the camera and marker go to latitude 0, longitude 0 at
		// zoom 0.
		double lati = 0;
		double longi = 0;
		float mapScale = 0;
		if (currentLocation != null) {
			lati = currentLocation.getLatitude();
			longi = currentLocation.getLongitude();
			mapScale = this.mapScale;
		} else { // Failure
			Toast t = Toast.makeText(getApplicationContext(),
					"Locator is a failure.", Toast.LENGTH_LONG);
			t.setGravity(Gravity.BOTTOM, 0, 0);
			t.show();
		}

		List<Address> addresses = null;
		// Asks for up to two addresses; if no geocoder is present or the lookup throws, addresses
		// stays null and the not-found string is used instead.
		if (Geocoder.isPresent()) {
			Geocoder geocoder = new Geocoder(getBaseContext(),
					Locale.getDefault());
			try {
				// Place your latitude and longitude
				addresses = geocoder.getFromLocation(lati, longi, 2);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		StringBuilder strAddr = new StringBuilder();

		addressText = "";
		// Lines within one address are joined by spaces and addresses by commas, then the first
		// address's country name and code are appended; addresses with lines ["A"] and ["B","C"]
		// in country Korea/KR give "A,B C,Korea(KR)".
		if (addresses != null && addresses.size() > 0) {
			int i = 0;
			for (Address address : addresses) {
				if (i > 0){
					strAddr.append(",");
				}
				for (int lineIdx = 0, lineMax = address
						.getMaxAddressLineIndex(); lineIdx <= lineMax; lineIdx++) {
					if (lineIdx > 0){
						strAddr.append(" ");
					}
					strAddr.append(address.getAddressLine(lineIdx));
				}
				i++;
			}

			strAddr.append(",");
			strAddr.append(String.format("%s(%s)",
					addresses.get(0).getCountryName(),
					addresses.get(0).getCountryCode()));

			addressText = strAddr.toString();

		} else {
			addressText = getResources().getString(
					R.string.address_not_found);
		}

		// getInfoWindow returns null, so the map keeps its default window frame and fills it with
		// the view from getInfoContents.
		getMap().setInfoWindowAdapter(
				new GoogleMap.InfoWindowAdapter() {
					@Override
					public View getInfoContents(Marker markerRef) {
						TextView tvChild;
						View v = getLayoutInflater().inflate(
								R.layout.custom_info, null);
						if (v != null) {
							String markerSnippet = markerRef.getTitle();
							if (!TextUtils.isEmpty(markerSnippet)) {
								// Each comma-separated piece of the title becomes its own line;
								// the example title above yields three TextViews with ids 10100,
								// 10101 and 10102.
								String[] arr = markerSnippet.split(",");

								int margins = Utils.getDpToPixel(
										getApplicationContext(), 6);

								LinearLayout ll_address = (LinearLayout) v
										.findViewById(R.id.ll_address);
								for (int i = 0; i < arr.length; i++) {
									tvChild = new TextView(
											getApplicationContext());
									tvChild.setId(10100 + i);
									LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									textLayoutParam.setMargins(margins, 1,
											margins, 1);
									tvChild.setLayoutParams(textLayoutParam);
									tvChild.setTextColor(Color
											.parseColor("#FF26669D"));
									tvChild.setTextSize(15);
									tvChild.setText(arr[i]);
									ll_address.addView(tvChild);
								}

								// After the address lines come the coordinate snippet and then a
								// fixed hint line, in that order.
								tvChild = new TextView(
										getApplicationContext());
								tvChild.setId(R.id.tv_child_snippet);
								LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								textLayoutParam.setMargins(margins, 1,
										margins, 1);
								tvChild.setLayoutParams(textLayoutParam);
								tvChild.setTextColor(Color
										.parseColor("#FFBC733A"));
								tvChild.setTextSize(14);
								tvChild.setText(markerRef.getSnippet());
								ll_address.addView(tvChild);

								tvChild = new TextView(
										getApplicationContext());
								tvChild.setId(R.id.tv_child_touch);
								textLayoutParam = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								textLayoutParam.setMargins(margins, 1,
										margins, 1);
								tvChild.setLayoutParams(textLayoutParam);
								tvChild.setTextColor(Color
										.parseColor("#FF888888"));
								tvChild.setTextSize(14);
								tvChild.setText("Touch to send the coordinates.");
								ll_address.addView(tvChild);
							}
						}
						return v;
					}

					@Override
					public View getInfoWindow(Marker markerRef) {
						return null;
					}
				});

		// Register a listenerfor click events on the info window.
		getMap().setOnInfoWindowClickListener(
				new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker markerRef) {
						StringBuilder sbResult = new StringBuilder();
						int i = 0;
						// Splits addressText again and joins the pieces with a comma and newline,
						// so "A,B C,Korea(KR)" becomes three lines in the shared text.
						String[] arr = addressText.split(",");
						for (String item : arr) {
							if (i > 0){
								sbResult.append(", \n");
							}
							sbResult.append(item);
							i++;
						}
          
						String strAddr = String
								.format("##Address##=>[ %s ] \r\n\r\n##LOCATION##=>[ %s, %s ]",
										sbResult.toString(),
										markerRef.getPosition().latitude,
										markerRef.getPosition().longitude);

						// A plain-text ACTION_SEND lets the user pick any app that accepts shared
						// text.
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, strAddr);
						startActivity(sendIntent);
					}
				});

		getMap().getUiSettings().setZoomControlsEnabled(true);

		// Uses the zoom chosen above, which is 0 when no location was found.
		getMap().moveCamera(
				CameraUpdateFactory.newLatLngZoom(new LatLng(lati,
						longi), mapScale));

		// showInfoWindow opens the window at once, so the address is visible without a tap on the
		// marker.
		getMap().addMarker(
				new MarkerOptions()
						.title(addressText)
						.snippet(
								String.format("%f, %f", lati,
										longi))
						.position(new LatLng(lati, longi))
						.draggable(false)).showInfoWindow();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();
		// Id 1 is the only id onOptionsItemSelected acts on, where it closes the activity.
		MenuItem item01 = menu.add(Menu.NONE, 1, 0, "Back");
		item01.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item01.setIcon(R.drawable.ic_action_back);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == 1) {
			finish();
		}
		return true;
	}

	private void checkPermission_storage() {

		// Runtime permission requests exist from API 23; below that the permission comes with
		// installation, so screenshot runs directly.
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
			} else {
				screenshot();
			}
		} else {
			screenshot();
		}

	}

	public void screenshot() {

		final GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				// A null snapshot ends the callback with nothing saved or shared.
				if (snapshot == null) {
					return;
				}

				Bitmap bitmapMaster = null;
				try {

					// Draws the snapshot onto a new ARGB_8888 bitmap of the same size, which is
					// then compressed as JPEG at quality 90.
					bitmapMaster = Bitmap.createBitmap(
							snapshot.getWidth(),
							snapshot.getHeight(), Bitmap.Config.ARGB_8888);
					if (bitmapMaster != null) {

						Canvas canvasMaster;

						canvasMaster = new Canvas(bitmapMaster);
						canvasMaster.drawBitmap(snapshot, 0, 0, null);

						// The name carries the current time down to the second, in the pattern
						// yyyy-MM-dd-HH-mm-ss.
						String fn = String.format("share_%s.jpg",
								new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
										.format(new Date()));
						String dirPath = Utils.GetFilePath(
								"Pictures/MyRoadCCTV", fn);
						File myPic = new File(dirPath);
						myPic.createNewFile();
						OutputStream fOut = new FileOutputStream(
								myPic);
						try {
							bitmapMaster.compress(Bitmap.CompressFormat.JPEG, 90,
									fOut);
							fOut.flush();
						} finally {
							// The stream is closed even when compressing or flushing throws; the
							// outer catch then shows the exception message in a toast.
							fOut.close();
						}
						// Asks the media scanner to index the new file by its file URI, the same
						// URI that is then handed to the share helper.
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
										.parse("file://" + dirPath)));

						Utils.ShowToast(getApplicationContext(),
								String.format("%s\n%s", fn,
										getResources()
												.getString(
														R.string.waiting_share_image)), Toast.LENGTH_LONG);
						Utils.AppShare(BaseActivity.this, "file://"
								+ dirPath);
					}

				} catch (IOException e) {
					Utils.ShowToast(getApplicationContext(),
							e.getMessage(), Toast.LENGTH_LONG);
				} catch (Exception e) {
					Utils.ShowToast(getApplicationContext(),
							e.getMessage(), Toast.LENGTH_LONG);
				} finally {
					// Recycles the copied bitmap whether saving succeeded or failed.
					if (bitmapMaster != null) {
						bitmapMaster.recycle();
					}

				}
			}

		};

		// The snapshot is taken asynchronously. Saving and sharing happen later, in the callback.
		// Before the map is ready there is nothing to take.
		if (mMap != null) {
			mMap.snapshot(callback);
		}
	}

}
