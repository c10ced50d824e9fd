/*
 * Main screen that finds the device position from the GPS and network providers and shows it. It
 * also shows a banner ad, a spinner that chooses a map scale, and buttons that open location
 * settings, a map, a compass, a ruler and a share action. onCreate builds the views and calls
 * checkPermission_gps, which leads to SetUserGPS. That shows a progress dialog, displays and
 * reverse-geocodes the last-known fixes, and registers both listeners through
 * requestLocationUpdates. The first fix from either listener unregisters both, stores the location
 * in public static fields, geocodes the current address, enables the map and send buttons and
 * closes the dialog.
 */
package kr.co.tordevex.mygps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.co.tordevex.mygps.compass.MyCompassActivity;
import kr.co.tordevex.mygps.ruler.RulerActivity;

public class MainActivity extends Activity {
    private static final String LOG_TAG = "MyGPS";

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_GPS = 2;

	/**
	 * Zoom level parsed from the data string of the selected spinner item, for example "16"
	 * becomes 16. It is written only by the spinner listener in onCreate and is public static, so
	 * it can be read outside this instance.
	 */
	public static int m_selectMapScale;

	// Private Value.
	private LocationManager m_locationManager = null;

	private BackPressCloseHandler backPressCloseHandler = null;

	/**
	 * Spinner position selected at start-up; position 2 is the "16 Scale" item in the list built
	 * in onCreate.
	 */
	public int m_defaultMapScale = 2;

	/**
	 * Address text built by getCurrentAddress and placed first in the shared text. Each lookup
	 * resets it to empty, and it stays empty when there is no current fix.
	 */
	private String m_addressText = "";

	@SuppressWarnings("unused")
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Progress dialog shown while waiting for a fix. It is null when nothing is shown, so
	 * SetLoading(false) can be called from several lifecycle methods without effect.
	 */
	private ProgressDialog m_loading = null;

	/**
	 * With true, creates and shows a new cancelable progress dialog; with false, dismisses the
	 * current one and clears the reference.
	 */
	void SetLoading(boolean isShow) {
		if (isShow == true) {
			m_loading = new ProgressDialog(this);
			m_loading.setMessage(getResources().getText(R.string.address_search));
			m_loading.setCancelable(true);
			m_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the wait also unregisters both listeners, so a late fix cannot
					// update the screen or enable the buttons.
					removeLocationUpdates();
					Utils.ShowToast(MainActivity.this, getResources().getString(R.string.address_search_cancel), Toast.LENGTH_LONG);
				}
			});

			m_loading.show();
		} else {
			if (m_loading != null) {
				m_loading.dismiss();
				m_loading = null;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

        // Back Key Close Handler.
        backPressCloseHandler = new BackPressCloseHandler(this);

		// Init GPS.
		m_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Init Analytics Tracker.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Log the app open event.
		if (mFirebaseAnalytics != null) {
			Bundle analytics = new Bundle();
			analytics.putString(FirebaseAnalytics.Param.VALUE, "MyGpsActivity");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, analytics);
		}

		// Init Admob.
		MobileAds.initialize(this.getBaseContext());
        // The banner view is created in code and added to the banner_bottom container further
        // down.
        m_adView  = new AdView(this);
        m_adView .setAdSize(AdSize.BANNER);
        m_adView .setAdUnitId(this.getResources().getString(R.string.banner_ad_unit_id));
        m_adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
				// Once an ad has loaded, the bottom container's height is set to the banner height
				// in pixels so that the container fits the ad.
				LinearLayout ll = (LinearLayout)findViewById(R.id.banner_bottom);
				if(ll != null) {
					ViewGroup.LayoutParams layout = ll.getLayoutParams();
					if(layout != null) {
						layout.height = AdSize.BANNER.getHeightInPixels(getApplicationContext());
						ll.setLayoutParams(layout);
					}
				}
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });

        LinearLayout ll_banner_bottom = (LinearLayout) findViewById(R.id.banner_bottom);
        ll_banner_bottom.addView(m_adView);
        // Builds a request with the listed test devices and starts loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("80568662D2F1D9787B5E214495AD0610").addTestDevice("F2B26A9ADB1A015B8F6444AD64A43BE0").build();
        m_adView.loadAd(adRequest);

		// Button GPS SystemIntent.
		Button btnSetting = (Button)findViewById(R.id.btn_gps);
		if(btnSetting != null) {
			btnSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the system location settings with request code 0; onActivityResult
					// checks the providers again when that screen returns.
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});
		}

		// Button Refresh.
		Button btnRefresh = (Button)findViewById(R.id.btn_refresh);
		if(btnRefresh != null) {
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Refresh reruns the permission check, which repeats the whole lookup,
					// including the last-known fixes.
					checkPermission_gps();
				}
			});
		}

		// Button View Map.
		Button btnMap = (Button)findViewById(R.id.btn_map);
		if(btnMap != null) {
			// The map button starts disabled; either listener enables it on its first fix.
			btnMap.setEnabled(false);
			btnMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, BaseActivity.class);
					startActivity(intent);
				}
			});
		}

		// Button MyCompass PopUp.
		Button btnMyCompass = (Button)findViewById(R.id.btn_popup_mycompass);
		if(btnMyCompass != null) {
			btnMyCompass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, MyCompassActivity.class);
					startActivity(intent);
				}
			});
		}

		// Button Ruler PopUp.
		Button btnRuler = (Button)findViewById(R.id.btn_popup_ruler);
		if(btnRuler != null) {
			btnRuler.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, RulerActivity.class);
					startActivity(intent);
				}
			});
		}

		// Button Send Gps Address Text.
		Button btnSend = (Button)findViewById(R.id.btn_send);
		if(btnSend != null) {
			// The send button starts disabled for the same reason as the map button.
			btnSend.setEnabled(false);
			btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Each missing location falls back to 0.0, so a provider with no fix shows up
					// as 0.0, 0.0 in the shared text.
					double last_gps_latitude = 0.0;
					double last_gps_longitude = 0.0;
					if(gps_lastKnownLocation != null) {
						last_gps_latitude = gps_lastKnownLocation.getLatitude();
						last_gps_longitude = gps_lastKnownLocation.getLongitude();
					}

					double curr_gps_latitude = 0.0;
					double curr_gps_longitude = 0.0;
					if(gps_currentLocation != null) {
						curr_gps_latitude = gps_currentLocation.getLatitude();
						curr_gps_longitude = gps_currentLocation.getLongitude();
					}

					double last_network_latitude = 0.0;
					double last_network_longitude = 0.0;
					if(network_lastKnownLocation != null) {
						last_network_latitude = network_lastKnownLocation.getLatitude();
						last_network_longitude = network_lastKnownLocation.getLongitude();
					}

					double curr_network_latitude = 0.0;
					double curr_network_longitude = 0.0;
					if(network_currentLocation != null) {
						curr_network_latitude = network_currentLocation.getLatitude();
						curr_network_longitude = network_currentLocation.getLongitude();
					}

					// Recomputes m_addressText from the current GPS fix, or from the network fix
					// if there is no GPS fix, before the text is formatted.
					getCurrentAddress();

					// The order must match the thirteen %s slots in the format below: the address
					// first, then label, latitude and longitude for GPS last, GPS current, network
					// last and network current.
					Object[] obj = { m_addressText,
							getResources().getText(R.string.last_coord), last_gps_latitude, last_gps_longitude,
							getResources().getText(R.string.curr_coord), curr_gps_latitude, curr_gps_longitude,
							getResources().getText(R.string.last_coord), last_network_latitude, last_network_longitude,
							getResources().getText(R.string.curr_coord), curr_network_latitude, curr_network_longitude };

					String sharingText = String.format("##Address##=>[ %s ] \r\n\r\n" +
													   "##GPS##=>[ %s : %s, %s ] [ %s : %s, %s ] \r\n\r\n" +
													   "##NETWORK##=>[ %s : %s, %s ] [ %s : %s, %s ]",
							   obj);

					// Hands the text to any app that accepts a plain-text ACTION_SEND.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, sharingText);
					startActivity(intent);
				}
			});
		}

		// Spinner(Combo-box).
		List<SpinnerMyData> spinnerData = new ArrayList<SpinnerMyData>();
		// Each item pairs a label with a zoom string that onItemSelected parses to an int;
		// positions 0 to 4 hold 12 to 20 in steps of 2.
		spinnerData.add(new SpinnerMyData("12 Scale", "12"));
		spinnerData.add(new SpinnerMyData("14 Scale", "14"));
		spinnerData.add(new SpinnerMyData("16 Scale", "16"));
		spinnerData.add(new SpinnerMyData("18 Scale", "18"));
		spinnerData.add(new SpinnerMyData("20 Scale", "20"));

		final ArrayAdapter<SpinnerMyData> adspin_mapsize = new ArrayAdapter<SpinnerMyData>(this, android.R.layout.simple_spinner_item, spinnerData);
		adspin_mapsize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spin_mapsize = (Spinner) findViewById(R.id.spinner);
		spin_mapsize.setAdapter(adspin_mapsize);
		// Preselects position m_defaultMapScale, the 16 item, before the listener is attached.
		spin_mapsize.setSelection(m_defaultMapScale);
		spin_mapsize.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				m_selectMapScale = Integer.parseInt(adspin_mapsize.getItem(position).getData());
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Starts the first location lookup as soon as the screen is built.
		checkPermission_gps();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    //Configuration 값이 바꼈을 때. ORIENTATION 도 포함.
	    super.onConfigurationChanged(newConfig); 
	}

	@Override
	public void onBackPressed() {
        // Back presses go to BackPressCloseHandler instead of the default finish.
        if(backPressCloseHandler != null) {
            backPressCloseHandler.onBackPressed();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(m_adView != null) m_adView.resume();
	}

	@Override
	protected void onPause() {
		// Stops the listeners and closes the dialog, so no fix arrives while the screen is not in
		// the foreground.
		if(m_adView != null) m_adView.pause();
		removeLocationUpdates();
		SetLoading(false);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Releases the ad, the dialog and the listeners, then ends the whole process after
		// super.onDestroy has run.
		if(m_adView != null) m_adView.destroy();
		SetLoading(false);
		removeLocationUpdates();
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onUserLeaveHint() {
		// Leaving through Home or another app closes only the dialog; the listeners are removed
		// later in onPause.
		SetLoading(false);
		super.onUserLeaveHint();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0, which is used when the location settings screen is opened, is
		// handled. It shows the dialog and re-reads both provider flags. With neither provider on,
		// it closes the dialog; otherwise it registers the listeners. Last-known fixes are not
		// read again on this path.
		if(requestCode == 0) {
            SetLoading(true);
			gps_enabled = m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			network_enabled = m_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if(!gps_enabled && !network_enabled) {
                SetLoading(false);
            } else {
                requestLocationUpdates();
            }
		}
	}

    private void checkPermission_gps() {
        // On API 23 and above, both location permissions must already be granted to go on to
        // SetUserGPS. Otherwise the runtime request is made and the answer arrives in
        // onRequestPermissionsResult. Below 23 the code goes on directly without a runtime
        // request.
        if(Build.VERSION.SDK_INT >= 23) {
            // Marshmallow+
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
					 && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                SetUserGPS();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GPS);
            }
        } else {
            // Pre-Marshmallow
            SetUserGPS();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == REQUEST_GPS) {
            // Goes on only when both entries are granted; they come in the order requested, coarse
            // then fine.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                SetUserGPS();
            } else {
                Toast.makeText(this, "Permission always deny", Toast.LENGTH_SHORT).show();
            }
        }
    }

	/**
	 * Does nothing if the location service was not obtained in onCreate. With the dialog shown, it
	 * reads both provider flags. If neither provider is enabled, it offers the location settings
	 * (request code 0) or an ignore button that closes the dialog. Otherwise it shows the
	 * last-known fixes and registers the listeners. getLastLocation returns false only when a
	 * permission is missing, and in that case the app's settings page is offered.
	 */
	void SetUserGPS() {
		if (m_locationManager != null) {
			SetLoading(true);

			gps_enabled = m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			network_enabled = m_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (!gps_enabled && !network_enabled) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.alert_title)
						.setMessage(R.string.alert_message)
						.setPositiveButton(R.string.alert_btn_settings, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(intent, 0);
							}
						})
						.setNegativeButton(R.string.alert_btn_ignore, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								SetLoading(false);
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				if(getLastLocation()) {
					requestLocationUpdates();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.alert_permission_title)
							.setMessage(R.string.alert_permission_message)
							.setPositiveButton(R.string.alert_permission_btn_settings, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// On API 23 and above, opens this app's details page and falls
									// back to the app list if no activity handles that intent;
									// older versions open the general application settings.
									if(Build.VERSION.SDK_INT >= 23) {
										try {
											Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
											startActivity(intent);
										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
											Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
											startActivity(intent);
										}
									} else {
										Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
										startActivity(intent);
									}
								}
							})
							.setNegativeButton(R.string.alert_permission_btn_close, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									SetLoading(false);
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}
	}

	// Registers the listeners for location updates on the enabled providers.
	private boolean requestLocationUpdates() {
		// Without both permissions, the dialog is closed and false is returned, so the screen does
		// not wait for a fix that cannot come.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				 || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			SetLoading(false);
			return false;
		}

		if(gps_enabled) {
			// A minimum time and distance of zero asks for every update; each listener unregisters
			// both listeners after its first fix anyway.
			m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
		}

		if(network_enabled) {
			m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
		}

		return true;
	}

	/**
	 * Unregisters both listeners whichever ones were registered. It is called by each listener, by
	 * onPause and onDestroy, and when the dialog is cancelled. If a permission is missing, it
	 * closes the dialog and returns false.
	 */
	private boolean removeLocationUpdates() {
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				 || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			SetLoading(false);
			return false;
		}

		if(m_locationManager != null) {
			m_locationManager.removeUpdates(locationListenerGps);
			m_locationManager.removeUpdates(locationListenerNetwork);
		}
		return true;
	}

	/**
	 * Reads the cached fix of each provider, writes the coordinates of whichever fixes are
	 * non-null into their views, then geocodes. It returns false only when a permission is
	 * missing; null cached fixes still give true.
	 */
	private boolean getLastLocation() {
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			SetLoading(false);
			return false;
		}

		gps_lastKnownLocation = m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(gps_lastKnownLocation != null) {
			TextView tv_gps_last_latitude = (TextView)findViewById(R.id.tv_gps_last_latitude);
			if(tv_gps_last_latitude != null) {
				tv_gps_last_latitude.setText(String.valueOf(gps_lastKnownLocation.getLatitude()));
			}

			TextView tv_gps_last_longitude = (TextView)findViewById(R.id.tv_gps_last_longitude);
			if(tv_gps_last_longitude != null) {
				tv_gps_last_longitude.setText(String.valueOf(gps_lastKnownLocation.getLongitude()));
			}
		}

		network_lastKnownLocation = m_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if(network_lastKnownLocation != null) {
			TextView tv_network_last_latitude = (TextView)findViewById(R.id.tv_network_last_latitude);
			if(tv_network_last_latitude != null) {
				tv_network_last_latitude.setText(String.valueOf(network_lastKnownLocation.getLatitude()));
			}

			TextView tv_network_last_longitude = (TextView)findViewById(R.id.tv_network_last_longitude);
			if(tv_network_last_longitude != null) {
				tv_network_last_longitude.setText(String.valueOf(network_lastKnownLocation.getLongitude()));
			}
		}

		getLastAddress();

		return true;
	}

	private void getLastAddress() {
		// Prefers the GPS fix over the network one; with neither, the last-address view is left
		// unchanged.
		Location tempLocation = (gps_lastKnownLocation != null) ? gps_lastKnownLocation : (network_lastKnownLocation != null) ? network_lastKnownLocation : null;
		if(tempLocation != null) {
			List<Address> addresses = null;
			if(Geocoder.isPresent()) {
				Geocoder geocoder = new Geocoder(this.getApplicationContext(), Locale.getDefault());
				try {
					// Asks for at most 2 results. An IOException leaves addresses null, which
					// leads to the not-found message below.
					addresses = geocoder.getFromLocation(tempLocation.getLatitude(), tempLocation.getLongitude(), 2);
				} catch(IOException e) {
					e.printStackTrace();
				}
			}

			String localAddressString = "";
			if(addresses != null && addresses.size() > 0){
				StringBuilder stringBuilder = new StringBuilder();

				int i=0;
				// The lines of one address are joined with spaces and separate addresses with
				// newlines, then the first result's country name and code are added. For example,
				// two results give "lines of A\nlines of B\nCountry(CC)".
				for(Address address : addresses) {
					if(i > 0) stringBuilder.append("\n");
					for (int idx=0; idx<=address.getMaxAddressLineIndex(); idx++) {
						if(idx > 0) stringBuilder.append(" ");
						stringBuilder.append(address.getAddressLine(idx));
					}
					i++;
				}

				stringBuilder.append("\n").append(String.format("%s(%s)", addresses.get(0).getCountryName(), addresses.get(0).getCountryCode()));
				localAddressString = stringBuilder.toString();
		    } else {
		    	localAddressString = getBaseContext().getResources().getString(R.string.address_not_found_error);
		    }

			TextView tv_address_last = (TextView)findViewById(R.id.tv_address_last);
			if(tv_address_last != null) {
				tv_address_last.setText(localAddressString);
			}
		}
	}

	/**
	 * Works like getLastAddress but uses the current fixes, and it keeps the result in
	 * m_addressText for the send button. With no current fix, the text stays empty and the view is
	 * not touched.
	 */
	private void getCurrentAddress() {
		m_addressText = "";
		Location tempLocation = (gps_currentLocation != null) ? gps_currentLocation : (network_currentLocation != null) ? network_currentLocation : null;
		if(tempLocation != null) {
			List<Address> addresses = null;
			if(Geocoder.isPresent()) {
				Geocoder geocoder = new Geocoder(this.getApplicationContext(), Locale.getDefault());
				try {
					addresses = geocoder.getFromLocation(tempLocation.getLatitude(), tempLocation.getLongitude(), 2);
				} catch(IOException e) {
					e.printStackTrace();
				}
			}

			if(addresses != null && addresses.size() > 0){
				StringBuilder stringBuilder = new StringBuilder();

				int i=0;
				for(Address address : addresses) {
					if(i > 0) stringBuilder.append("\n");
					for (int idx=0; idx<=address.getMaxAddressLineIndex(); idx++) {
						if(idx > 0) stringBuilder.append(" ");
						stringBuilder.append(address.getAddressLine(idx));
					}
					i++;
				}

				stringBuilder.append("\n").append(String.format("%s(%s)", addresses.get(0).getCountryName(), addresses.get(0).getCountryCode()));
				m_addressText = stringBuilder.toString();
		    } else {
				m_addressText = getBaseContext().getResources().getString(R.string.address_not_found_error);
		    }

			TextView tv_address_current = (TextView)findViewById(R.id.tv_address_current);
			if(tv_address_current != null) {
				tv_address_current.setText(m_addressText);
			}
		}
	}

	/**
	 * Handles the first GPS fix: stores it, stops all updates, shows the coordinates, geocodes the
	 * address, enables the map and send buttons and closes the dialog.
	 */
	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			gps_currentLocation = location;

			// Removing both listeners here means that whichever provider answers first ends the
			// lookup; the other provider's current location keeps its earlier value or stays null.
			removeLocationUpdates();

			if(gps_currentLocation != null) {
				TextView tv_gps_current_latitude = (TextView)findViewById(R.id.tv_gps_current_latitude);
				if(tv_gps_current_latitude != null) {
					tv_gps_current_latitude.setText(String.valueOf(gps_currentLocation.getLatitude()));
				}
				
				TextView tv_gps_current_longitude = (TextView)findViewById(R.id.tv_gps_current_longitude);
				if(tv_gps_current_longitude != null) {
					tv_gps_current_longitude.setText(String.valueOf(gps_currentLocation.getLongitude()));
				}
			}

			getCurrentAddress();

			// Set Map Button Enabled.
			Button btnMap = (Button)findViewById(R.id.btn_map);
			if(btnMap != null) {
				btnMap.setEnabled(true);
			}

			// Set Send Button Enabled.
			Button btnSend = (Button)findViewById(R.id.btn_send);
			if(btnSend != null) {
				btnSend.setEnabled(true);
			}

			SetLoading(false);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Handles the network fix with the same steps as the GPS listener, writing to the network
	 * fields and views.
	 */
	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			network_currentLocation = location;

			removeLocationUpdates();
			
			if(network_currentLocation != null) {
				TextView tv_network_current_latitude = (TextView)findViewById(R.id.tv_network_current_latitude);
				if(tv_network_current_latitude != null) {
					tv_network_current_latitude.setText(String.valueOf(network_currentLocation.getLatitude()));
				}
				
				TextView tv_network_current_longitude = (TextView)findViewById(R.id.tv_network_current_longitude);
				if(tv_network_current_longitude != null) {
					tv_network_current_longitude.setText(String.valueOf(network_currentLocation.getLongitude()));
				}
			}

			getCurrentAddress();

			// Set Map Button Enabled.
			Button btnMap = (Button)findViewById(R.id.btn_map);
			if(btnMap != null) {
				btnMap.setEnabled(true);
			}

			// Set Send Button Enabled.
			Button btnSend = (Button)findViewById(R.id.btn_send);
			if(btnSend != null) {
				btnSend.setEnabled(true);
			}

			SetLoading(false);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Maps the four listed ad error codes to short text; any other code gives an empty string.
	 */
	private String getErrorReason(int errorCode) {
		String errorMessage = "";
		switch(errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:		// Internal Error.
				errorMessage = "Internal error";
				break;

			case AdRequest.ERROR_CODE_INVALID_REQUEST:		// Ad request is invalid.
				errorMessage = "Invalid request";
				break;

			case AdRequest.ERROR_CODE_NETWORK_ERROR:		// Network Error.
				errorMessage = "Network Error";
				break;

			case AdRequest.ERROR_CODE_NO_FILL:				// No fill.
				errorMessage = "No fill";
				break;
		}

		return errorMessage;
	}

    /**
     * Current fixes are set by the listeners and last-known ones by getLastLocation. All four are
     * null until set and are public static.
     */
    public static Location gps_currentLocation; // Current GPS.
	public static Location gps_lastKnownLocation; // Last Known GPS. 
    public static Location network_currentLocation; // Current Network.
	public static Location network_lastKnownLocation; // Last Known Network.

	/**
	 * Provider states read in SetUserGPS or onActivityResult; requestLocationUpdates registers
	 * only for providers flagged true.
	 */
	public static boolean gps_enabled = false;
	public static boolean network_enabled = false;

    /**
     * Banner created in onCreate, then resumed, paused and destroyed along with the activity.
     */
    private AdView m_adView = null;

}
