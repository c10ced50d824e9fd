/*
 * Hosts a ruler screen that keeps its calibration between visits. onCreate reads two saved widths
 * from the default shared preferences, builds a RulerView with them and adds it to the ruler
 * container. A single onClick switch handles every button: it shows or hides the calibration
 * panel, steps the line width down or up, confirms a reset in a dialog, and toggles the unit mode.
 * onPause writes the view's current cm and inch widths back under the same keys, so a later
 * onCreate starts from the last adjustment.
 */
package kr.co.tordevex.mygps.ruler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.co.tordevex.mygps.R;
import kr.co.tordevex.mygps.Utils;

public class RulerActivity extends Activity implements View.OnClickListener {
    private RulerView m_rulerView;
    /**
     * Tracks the unit mode last passed to the view's setRulerCm. It starts false to match the
     * setRulerCm(false) call in onCreate, and only the cm/inch button flips it.
     */
    private boolean    m_isRulerCmInch;
    private SharedPreferences m_prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ruler_activity);

        m_prefs = null;
        m_isRulerCmInch = false;

        // Saved calibration widths
        m_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // These stay 0.0f when no preferences object is available, and getFloat also returns 0.0f
        // when a key was never saved. On a first launch the view is therefore built with zero
        // widths.
        float fWidth_cm = 0.0f;
        float fWidth_inch = 0.0f;
        if( m_prefs != null ) {
            fWidth_cm = m_prefs.getFloat("ruler_cm", 0.0f);
            fWidth_inch = m_prefs.getFloat("ruler_inch", 0.0f);
        }

        RelativeLayout rlRuler = (RelativeLayout)findViewById(R.id.ruler);
        if( rlRuler != null ) {
            m_rulerView = new RulerView(getBaseContext(), fWidth_cm, fWidth_inch);

            if( m_rulerView != null ) {
                // Sets the starting mode explicitly so the view agrees with m_isRulerCmInch
                // (false). The first cm/inch tap then moves both to true.
                m_rulerView.setRulerCm(false);
                rlRuler.addView(m_rulerView);
            }
        }

        Button btnCalibration = (Button)findViewById(R.id.btn_calibration);
        if( btnCalibration != null ) {
            btnCalibration.setOnClickListener(this);
        }

        Button btnCalibrationDecrease = (Button)findViewById(R.id.btn_calibration_decrease);
        if( btnCalibrationDecrease != null ) {
            btnCalibrationDecrease.setOnClickListener(this);
        }

        Button btnCalibrationIncrease = (Button)findViewById(R.id.btn_calibration_increase);
        if( btnCalibrationIncrease != null ) {
            btnCalibrationIncrease.setOnClickListener(this);
        }

        Button btnCalibrationReset = (Button)findViewById(R.id.btn_calibration_reset);
        if( btnCalibrationReset != null ) {
            btnCalibrationReset.setOnClickListener(this);
        }

        Button btnCmInch = (Button)findViewById(R.id.btn_cm_inch);
        if( btnCmInch != null ) {
            btnCmInch.setOnClickListener(this);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Widths are saved here rather than on each button tap. apply() writes in the background,
        // so pausing does not block on disk.
        if( null != m_rulerView && null != m_prefs ) {
            SharedPreferences.Editor editor = m_prefs.edit();
            editor.putFloat("ruler_cm", m_rulerView.getRulerLineWidth_cm());
            editor.putFloat("ruler_inch", m_rulerView.getRulerLineWidth_inch());
            editor.apply();
        }
    }
    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.btn_calibration:{
                LinearLayout llCalibration = (LinearLayout)findViewById(R.id.ll_calibration);
                if( llCalibration != null ) {
                    // isShown() is also false when an ancestor is hidden. Each tap flips the panel
                    // between VISIBLE and GONE, and GONE frees the panel's layout space.
                    if( llCalibration.isShown() ) {
                        llCalibration.setVisibility(View.GONE);
                    } else {
                        llCalibration.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case R.id.btn_calibration_decrease:
                if( null != m_rulerView ) {
                    // The boolean picks the step direction: false narrows the line width and true
                    // widens it, matching the decrease and increase buttons.
                    m_rulerView.setRulerLineWidth(false);
                }
                break;
            case R.id.btn_calibration_increase:
                if( null != m_rulerView ) {
                    m_rulerView.setRulerLineWidth(true);
                }
                break;
            case R.id.btn_calibration_reset:{
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
                alert_confirm.setPositiveButton(getString(R.string.str_popup_yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // The reset runs only after the user confirms, so the view is checked
                        // again inside the callback. The two no-argument setters reset the view's
                        // widths, and invalidate() asks for a redraw so the change shows at once.
                        if( m_rulerView != null ) {
                            m_rulerView.setRulerLineWidth_cm();
                            m_rulerView.setRulerLineWidth_inch();
                            m_rulerView.invalidate();
                        }
                    }
                });
                alert_confirm.setNegativeButton(getString(R.string.str_popup_no), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss(); // 닫기
                    }
                });

                // 제목
                alert_confirm.setTitle(getString(R.string.str_popup_title));
                // 메세지
                if( Utils.getLanguageKo() ) {
                    // The message text is picked at run time from the language check. The title
                    // and button labels come from string resources.
                    alert_confirm.setMessage("초기값으로 변경하시겠습니까?");
                } else {
                    alert_confirm.setMessage("Do you want to change to the default value?");
                }
                alert_confirm.show(); // 메세지창 오픈
                break;
            }
            case R.id.btn_cm_inch:{
                // Trace: m_isRulerCmInch starts false, so the first tap makes it true, passes true
                // to the view and sets the inch label. A second tap reverses all three.
                m_isRulerCmInch = !m_isRulerCmInch;
                if( m_rulerView != null ) {
                    m_rulerView.setRulerCm(m_isRulerCmInch);
                }
                // The cast is valid because only the btn_cm_inch button reaches this case, so view
                // is that Button.
                Button btnCmInch = (Button)view;
                if( null != btnCmInch ) {
                    if (m_isRulerCmInch) {
                        btnCmInch.setText(getString(R.string.str_ruler_inch));
                    } else {
                        btnCmInch.setText(getString(R.string.str_ruler_cm));
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
