/*
 * Asks for a second back press before closing MainActivity. The first press, or any press more
 * than 2000 ms after the last recorded one, records the time and shows a toast. A press within
 * that window cancels the toast and finishes the activity.
 */
package kr.co.tordevex.mygps;

import android.widget.Toast;

public class BackPressCloseHandler  {

	/*
	 * Internal values
	 */
	private long backKeyPressedTime = 0;
	private Toast toast = null;
	private MainActivity activity = null;

	public BackPressCloseHandler( MainActivity act) {
		activity = act;
	}

	/**
	 * 뒤로가기버튼을 두번 누를때 종료를 원하면 아래의 메소드를 onBackPressed()에 삽입 2000 milliseconds
	 * = 2초
	 */

	public void onBackPressed() {
		// For example, presses at 0 ms and 1500 ms close the activity, while presses at 0 ms and
		// 2500 ms show the guide twice.
		if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
			backKeyPressedTime = System.currentTimeMillis();
			showGuide();
			return;
		}
		if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
			if (toast != null) {
				toast.cancel();
			}
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * 종료 메시지
	 */
	public void showGuide() {
		String msg = activity.getResources().getString(R.string.backbutton);
		toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
		if (toast != null){
			toast.show();
		}	
	}

}
