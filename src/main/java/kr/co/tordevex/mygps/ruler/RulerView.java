package kr.co.tordevex.mygps.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import kr.co.tordevex.mygps.Utils;

/**
 * Scale drawn along the view's long edge from its start. A line width is the distance in pixels
 * between two neighbouring scale lines: a millimetre in centimetres, a sixteenth of an inch in
 * inches.
 */
public class RulerView extends View {
	/**
	 * One calibration step, in pixels. A width never goes below one step.
	 */
	private static final float LINE_WIDTH_STEP = 0.1f;

	private float m_lineWidth_cm;
	private float m_lineWidth_inch;
	private boolean m_isRulerCm = false;
	private Paint m_paint;

	/**
	 * A width of 0 means none was saved, and the display's own scale is used for that unit.
	 */
	public RulerView(Context context, float widthCm, float widthInch) {
		super(context);

		m_lineWidth_cm = widthCm;
		m_lineWidth_inch = widthInch;
		if (m_lineWidth_cm == 0) {
			setRulerLineWidth_cm();
		}
		if (m_lineWidth_inch == 0) {
			setRulerLineWidth_inch();
		}

		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setColor(Color.BLACK);
		m_paint.setStrokeWidth(Utils.getDpToPixel(context, 1));
		m_paint.setTextSize(Utils.getDpToPixel(context, 14));
	}

	public void setRulerCm(boolean isCm) {
		m_isRulerCm = isCm;
		invalidate();
	}

	/**
	 * Steps the current unit's width up or down.
	 */
	public void setRulerLineWidth(boolean increase) {
		float step = increase ? LINE_WIDTH_STEP : -LINE_WIDTH_STEP;
		if (m_isRulerCm) {
			m_lineWidth_cm = Math.max(LINE_WIDTH_STEP, m_lineWidth_cm + step);
		} else {
			m_lineWidth_inch = Math.max(LINE_WIDTH_STEP, m_lineWidth_inch + step);
		}
		invalidate();
	}

	/**
	 * The display's own scale: xdpi is pixels per inch, 25.4 millimetres.
	 */
	public void setRulerLineWidth_cm() {
		m_lineWidth_cm = getResources().getDisplayMetrics().xdpi / 25.4f;
	}

	public void setRulerLineWidth_inch() {
		m_lineWidth_inch = getResources().getDisplayMetrics().xdpi / 16f;
	}

	public float getRulerLineWidth_cm() {
		return m_lineWidth_cm;
	}

	public float getRulerLineWidth_inch() {
		return m_lineWidth_inch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		boolean isVertical = getHeight() >= getWidth();
		int length = Math.max(getWidth(), getHeight());
		float lineMax = Math.min(getWidth(), getHeight()) / 5f;
		float lineWidth = m_isRulerCm ? m_lineWidth_cm : m_lineWidth_inch;
		int linesPerUnit = m_isRulerCm ? 10 : 16;

		for (int i = 0; i * lineWidth <= length; i++) {
			float pos = i * lineWidth;
			float lineLength = lineMax * getLineScale(i);
			if (isVertical) {
				canvas.drawLine(0, pos, lineLength, pos, m_paint);
			} else {
				canvas.drawLine(pos, 0, pos, lineLength, m_paint);
			}

			// The count of whole units stands beside each whole line, the first one kept inside
			// the view.
			if (i % linesPerUnit == 0) {
				String szCount = String.valueOf(i / linesPerUnit);
				float textSize = m_paint.getTextSize();
				if (isVertical) {
					canvas.drawText(szCount, lineLength + textSize / 2, Math.max(pos + textSize / 2, textSize), m_paint);
				} else {
					canvas.drawText(szCount, Math.max(pos - m_paint.measureText(szCount) / 2, 0), lineLength + textSize, m_paint);
				}
			}
		}
	}

	/**
	 * Share of the longest line: wholes are longest, then halves, then the rest (quarters and
	 * eighths of an inch between).
	 */
	private float getLineScale(int index) {
		if (m_isRulerCm) {
			if (index % 10 == 0) return 1.0f;
			if (index % 5 == 0) return 0.7f;
			return 0.4f;
		}
		if (index % 16 == 0) return 1.0f;
		if (index % 8 == 0) return 0.8f;
		if (index % 4 == 0) return 0.65f;
		if (index % 2 == 0) return 0.5f;
		return 0.35f;
	}
}
