/*
 * Static helpers with no shared state: dp and pixel conversion from display metrics, parsing
 * digit-only counts, building a file path under a folder it creates, opening a share chooser for
 * an image, showing a toast and checking for a Korean default locale. The conversion helpers
 * swallow exceptions and return 0.
 */
package kr.co.tordevex.mygps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Divides the pixel count by densityDpi/160 and truncates, so at 480 dpi the scale is 3.0 and
	 * 301 px gives 100 dp; any exception yields 0.
	 */
	public static int getPixelToDp(Context context, int iPixel) {
		int iDp = 0;
		try {
			float fScale = context.getResources().getDisplayMetrics().densityDpi / 160f;
			float fDp = iPixel / fScale;
			iDp = (int) fDp;
		} catch (Exception e) {
		}
		return iDp;
	}

	/**
	 * Uses the platform dp-to-pixel conversion and truncates toward zero: at density 1.5, 3 dp is
	 * 4.5 px and returns 4.
	 */
	public static int getDpToPixel(Context context, int iDp) {
		int iPixel = 0;
		try {
			float fDp = iDp;
			float fPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fDp,
					context.getResources().getDisplayMetrics());
			iPixel = (int) fPixel;
		} catch (Exception e) {
		}
		return iPixel;
	}

	/**
	 * Keeps a fractional dp input, so 2.5 dp at density 2.0 gives 5 px.
	 */
	public static int getDpToPixel(Context context, float fDp) {
		int iPixel = 0;
		try {
			float fPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fDp,
					context.getResources().getDisplayMetrics());
			iPixel = (int) fPixel;
		} catch (Exception e) {
		}
		return iPixel;
	}

	/**
	 * Returns a number only when the whole string is ASCII digits: "42" gives 42, while "-3", "
	 * 42", null and empty give 0. Digit strings past the int range make Integer.valueOf throw,
	 * uncaught here.
	 */
	public static int getTotalCount(String szValue) {
		int iCount = 0;
		if (TextUtils.isEmpty(szValue)) {
			return 0;
		} else {
			String szPattern = "^[0-9]+$";
			if (Pattern.matches(szPattern, szValue))
				iCount = Integer.valueOf(szValue);
		}
		return iCount;
	}

	/**
	 * Uses the external storage root when mounted and the system root directory otherwise, creates
	 * the folder if absent, and returns folder plus file name without creating the file.
	 */
	public static String GetFilePath(String szFolder, String szFileName) {

		String szFilePath = "";

		String externalPath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory().getAbsolutePath() : Environment.getRootDirectory().getAbsolutePath();

		szFilePath = String.format("%s/%s", externalPath, szFolder);

		String szRealFileName = String.format("%s/%s", szFilePath, szFileName);

		File file = new File(szFilePath);
		if (file.exists() == false) {
			file.mkdirs();
		}
		return szRealFileName;
	}

	/**
	 * Builds one explicit intent per activity that accepts an image SEND, sorted by package name,
	 * and offers them in a chooser; with no matches it falls back to a plain chooser.
	 */
	public static void AppShare(Context context, String szImagePath) {

		String szMessage = String.format("> %s <", context.getResources().getString(R.string.send_share_image));

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_TEXT, szMessage);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(szImagePath));

		List<Intent> targetedShare = new ArrayList<Intent>();
		List<HashMap<String, String>> apps = new ArrayList<HashMap<String, String>>();
		// Carries only action and type, so the query matches image SEND handlers regardless of
		// extras.
		Intent baseIntent = new Intent(shareIntent.getAction());
		baseIntent.setType(shareIntent.getType());

		List<ResolveInfo> activityInfos = context.getPackageManager().queryIntentActivities(baseIntent, 0);
		if (!activityInfos.isEmpty()) {
			for (ResolveInfo info : activityInfos) {
				if (info.activityInfo == null) {
					continue;
				}

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("packageName", info.activityInfo.packageName);
				map.put("className", info.activityInfo.name);
				// The sort key is the package name, so activities from one package sit together.
				map.put("simpleName", info.activityInfo.packageName);
				apps.add(map);
			}

			if (!apps.isEmpty()) {
				Collections.sort(apps, new Comparator<HashMap<String, String>>() {
					public int compare(HashMap<String, String> first, HashMap<String, String> second) {
						return first.get("simpleName").compareTo(second.get("simpleName"));
					}
				});

				for (HashMap<String, String> map : apps) {
					String packageName = map.get("packageName");
					Intent targetedShareIntent = (Intent) shareIntent.clone();
					targetedShareIntent.setPackage(packageName);
					targetedShareIntent.setClassName(map.get("packageName"), map.get("className"));
					targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, szMessage);
					targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(szImagePath));
					targetedShare.add(targetedShareIntent);
				}

				// The last intent becomes the chooser's main target and is removed from the list
				// so it is not offered twice.
				Intent chooserIntent = Intent.createChooser(targetedShare.remove(targetedShare.size() - 1), szMessage);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShare.toArray(new Parcelable[] {}));
				context.startActivity(chooserIntent);
				return;
			}
		}

		context.startActivity(Intent.createChooser(shareIntent, szMessage));

	}

	public static void ShowToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	public static boolean getLanguageKo() {
		return (Locale.getDefault().getLanguage().compareToIgnoreCase("ko") == 0);
	}
}
