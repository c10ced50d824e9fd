/*
 * Draws a live compass dial with a bubble-style level meter and numeric readouts onto a
 * SurfaceView. Callers push bearing, pitch, roll and magnetic strength through update, and a
 * background thread redraws the whole surface about every 25 ms from those fields. When the
 * surface is created, the dial and level meter are pre-rendered once into bitmaps sized to the
 * surface, and only then is the draw thread started. When the surface is destroyed, the thread is
 * stopped and joined before the bitmaps are recycled. The two Paint objects are shared by the
 * one-time bitmap setup and the per-frame drawing.
 */
package kr.co.tordevex.mygps.compass;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Locale;

import kr.co.tordevex.mygps.R;

public class MyCompassView extends  SurfaceView implements SurfaceHolder.Callback{


    /**
     * Only one draw thread is kept; start_draw replaces this reference once the previous thread's
     * run flag has been cleared by close.
     */
    private CompassDrawThread   m_compassDrawThread = null;

    /**
     * Both bitmaps are rebuilt in makeCanvasBitmap and recycled in CompassDrawThread.close, and
     * the frame loop skips whichever one is null.
     */
    private Bitmap              m_bitmap_magnetic = null;
    private Bitmap              m_bitmap_levelmeter = null;

    private int                 m_nLevelMeterFull = 200;
    /**
     * Derived from the full size at construction, so it is 100 with the default 200; the level
     * meter bitmap, the dial's inner circle and the level meter's placement all use this radius.
     */
    private int                 m_nLevelMeterRadius = m_nLevelMeterFull / 2;


    private float  m_bearing;
    private float  m_pitch;
    private float  m_roll;
    private double m_magnetic;

    private Paint               m_paintText, m_paintLine;
    private int                 m_nTextHeight;
    private SurfaceHolder       m_holder;

    private String              m_sz_north;
    private String              m_sz_east;
    private String              m_sz_south;
    private String              m_sz_west;
    private String              m_sz_ne;
    private String              m_sz_se;
    private String              m_sz_sw;
    private String              m_sz_nw;


    public MyCompassView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initCompassView();
    }

    public MyCompassView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        initCompassView();
    }

    public MyCompassView(final Context context) {
        super(context);

        initCompassView();
    }

    /**
     * The values are only stored here; the draw thread picks them up on its next frame, so nothing
     * is redrawn on the calling thread.
     */
    public void update(final float bearing, final float pitch, final float roll, final double magnetic) {

        m_bearing = bearing;
        m_pitch = pitch;
        m_roll = roll;
        m_magnetic = magnetic;
    }

    protected void initCompassView() {
        setFocusable(true);

        m_holder = getHolder();
        m_holder.addCallback(this);

        // 방향 문자 초기화
        Resources r = getResources();
        m_sz_north = r.getString(R.string.cardinal_north);
        m_sz_east = r.getString(R.string.cardinal_east);
        m_sz_south = r.getString(R.string.cardinal_south);
        m_sz_west = r.getString(R.string.cardinal_west);
        m_sz_ne = r.getString(R.string.cardinal_ne);
        m_sz_se = r.getString(R.string.cardinal_se);
        m_sz_sw = r.getString(R.string.cardinal_sw);
        m_sz_nw = r.getString(R.string.cardinal_nw);

        // Draw에 사용할 Paint를 초기화 한다
        m_paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_paintText.setTextSize(42);
        // This is the advance width of "yY" at text size 42, and it is used as a vertical offset
        // for the cardinal labels on the dial.
        m_nTextHeight = (int)m_paintText.measureText("yY");

        m_paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // 전체적인 비트맵을 만든다
        if( !makeCanvasBitmap(holder))
            return;

        // 그리기 쓰레드를 시작 한다
        start_draw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        close_draw();
    }

    // Surface와 동일한 비트맵을 만든다 (나침반, 수준기)
    private boolean makeCanvasBitmap(SurfaceHolder holder) {

        if (holder == null)
            return  false;

        try {
            // 가운데 점과 반지름을 구한다
            int nRadius = Math.min(holder.getSurfaceFrame().centerX(), holder.getSurfaceFrame().centerY());
            int nDiameter = nRadius * 2;
            int x = nDiameter / 2;
            int y = nDiameter / 2;

            // 나침반 그림 만들기
            if (m_bitmap_magnetic != null) {
                m_bitmap_magnetic.recycle();
                m_bitmap_magnetic = null;
            }

            m_bitmap_magnetic = Bitmap.createBitmap(nDiameter, nDiameter, Bitmap.Config.ARGB_8888);
            if (m_bitmap_magnetic != null) {
                Canvas mcanvas = new Canvas(m_bitmap_magnetic);
                mcanvas.drawColor(Color.TRANSPARENT);

                // 테두리 원 그리기
                m_paintText.setStyle(Paint.Style.STROKE);
                m_paintText.setColor(Color.GRAY);
                m_paintText.setStrokeWidth(2);

                // 가운데 원과 바깥 원 그리기
                mcanvas.drawCircle(x, y, m_nLevelMeterRadius, m_paintText);
                // With a radius of 540 the inner circle has radius 100, matching the level meter,
                // and the outer ring has radius 455.
                mcanvas.drawCircle(x, y, nRadius - 85, m_paintText);
                m_paintText.setStyle(Paint.Style.FILL_AND_STROKE);

                // 방위 방향 표시하기 (붉은 색과 푸른 색)
                m_paintLine.setColor(Color.RED);
                // The red triangle's base sits 140 px below the bitmap's top edge and it points up
                // (isBottom false), and the blue one mirrors it near the bottom and points down;
                // with the 540 radius the bases are at y 140 and 940.
                makeTriangle(mcanvas, x, y - nRadius + 140, 25, 50, false);
                m_paintLine.setColor(Color.BLUE);
                makeTriangle(mcanvas, x, y + nRadius - 140, 25, 50, true);

                // 눈금을 그린다
                int height_top = y - nRadius + 140;
                int height_bottom = y - nRadius + 220;
                // 180 steps of 2 degrees sweep the full 360 degrees, so the canvas ends at its
                // starting orientation before the major ticks are drawn over the same positions.
                for (int i = 0; i < 180; i++) {

                    m_paintLine.setStrokeWidth(3);
                    m_paintLine.setColor(Color.BLACK);
                    mcanvas.drawLine(x, height_top + 20, x, height_bottom, m_paintLine);

                    mcanvas.save();
                    mcanvas.translate(0, m_nTextHeight);
                    mcanvas.restore();
                    mcanvas.rotate(2, x, y);
                }

                // 방위 표시 북, 동, 남, 서 부분 세로 눈금을 그린다
                m_paintText.setStyle(Paint.Style.FILL);
                m_paintText.setStrokeWidth(1);
                m_paintText.setColor(Color.BLACK);
                m_paintText.setTextSize(42);
                // Every cardinal label is placed at the same x, centered by half the width of "W"
                // rather than by its own width.
                int offsetW = ((int) m_paintText.measureText("W")) / 2;
                int widthText_W = x - offsetW;
                int heightText_NESW = (y - nRadius + 220) + m_nTextHeight;

                // Twelve steps of 30 degrees; step 0 gets a full-length red tick for north and
                // step 6 a full-length blue tick for south, while the others get black ticks
                // starting 20 px lower.
                for (int i = 0; i < 12; i++) {

                    m_paintLine.setStrokeWidth(6);
                    if (i == 0) {
                        m_paintLine.setColor(Color.RED);
                        mcanvas.drawLine(x, height_top, x, height_bottom, m_paintLine);
                    }
                    else if (i == 6) {
                        m_paintLine.setColor(Color.BLUE);
                        mcanvas.drawLine(x, height_top, x, height_bottom, m_paintLine);
                    }
                    else {
                        m_paintLine.setColor(Color.BLACK);
                        mcanvas.drawLine(x, height_top + 20, x, height_bottom, m_paintLine);
                    }

                    mcanvas.save();
                    // This translation only lasts until the restore below, so the label text is
                    // pushed down by m_nTextHeight without carrying over into the next rotation.
                    mcanvas.translate(0, m_nTextHeight);

                    // Steps 0, 3, 6 and 9 land on 0, 90, 180 and 270 degrees and get the north,
                    // east, south and west labels.
                    if ((i % 3) == 0) {
                        String buffer = "";

                        if (i == 0)
                            buffer = m_sz_north;
                        else if (i == 3)
                            buffer = m_sz_east;
                        else if (i == 6)
                            buffer = m_sz_south;
                        else if (i == 9)
                            buffer = m_sz_west;

                        mcanvas.drawText(buffer, widthText_W, heightText_NESW, m_paintText);
                    }

                    // 각도 문자 표시하기
                    String buffer = String.valueOf(i * 30);
                    mcanvas.drawText(buffer, (int) (x - m_paintText.measureText(buffer) / 2), y - nRadius + 30, m_paintText);
                    mcanvas.restore();
                    mcanvas.rotate(30, x, y);
                }
            }

            // 수준기 그림 만들기
            if (m_bitmap_levelmeter != null) {
                m_bitmap_levelmeter.recycle();
                m_bitmap_levelmeter = null;
            }

            // The level meter bitmap has a fixed size and does not depend on the surface: a filled
            // disc of radius 100 with a 50 px crosshair at its center.
            m_bitmap_levelmeter = Bitmap.createBitmap(m_nLevelMeterFull, m_nLevelMeterFull, Bitmap.Config.ARGB_8888);
            if (m_bitmap_levelmeter != null) {
                Canvas mcanvas = new Canvas(m_bitmap_levelmeter);

                m_paintText.setColor(Color.parseColor("#B5C6BB"));
                m_paintText.setStrokeWidth(2);
                m_paintText.setStyle(Paint.Style.FILL_AND_STROKE);
                mcanvas.drawCircle(m_nLevelMeterRadius, m_nLevelMeterRadius, m_nLevelMeterRadius, m_paintText);

                m_paintLine.setStrokeWidth(2);
                m_paintLine.setColor(Color.BLACK);
                mcanvas.drawLine(m_nLevelMeterRadius, m_nLevelMeterRadius - 25, m_nLevelMeterRadius, m_nLevelMeterRadius + 25, m_paintLine);
                mcanvas.drawLine(m_nLevelMeterRadius - 25, m_nLevelMeterRadius, m_nLevelMeterRadius + 25, m_nLevelMeterRadius, m_paintLine);
            }

            return  true;
        }
        catch (Exception e) {
            return  false;
        }
    }

    // 삼각형 만들기
    private void makeTriangle(Canvas canvas, int x, int y,int w, int h, boolean isBottom){
        Path triangle_path = new Path();

        if ( isBottom){
            Point p1 = new Point(x, y + h);
            Point p2 = new Point(x - w, y + h - h);
            Point p3 = new Point(x + w, y + h - h);
            triangle_path.moveTo(p1.x, p1.y);
            triangle_path.lineTo(p2.x, p2.y);
            triangle_path.lineTo(p3.x, p3.y);
            triangle_path.lineTo(p1.x, p1.y);
        }
        else{
            Point p1 = new Point(x, y - h);
            Point p2 = new Point(x - w, y - h + h);
            Point p3 = new Point(x + w, y - h + h);
            triangle_path.moveTo(p1.x, p1.y);
            triangle_path.lineTo(p2.x, p2.y);
            triangle_path.lineTo(p3.x, p3.y);
            triangle_path.lineTo(p1.x, p1.y);
        }

        triangle_path.close();

        canvas.drawPath(triangle_path, m_paintLine);
    }

    class CompassDrawThread extends Thread {
        /**
         * Volatile so the change made by close on another thread is seen by the loop in run.
         */
        private volatile boolean run = true;

        /**
         * This waits for the loop to end after its current frame, then releases the bitmaps, so
         * neither the surface nor the bitmaps are used after it returns.
         */
        public void close() {
            run = false;
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (m_bitmap_magnetic != null) {
                m_bitmap_magnetic.recycle();
                m_bitmap_magnetic = null;
            }

            if (m_bitmap_levelmeter != null) {
                m_bitmap_levelmeter.recycle();
                m_bitmap_levelmeter = null;
            }
        }

        /**
         * This turns false as soon as close is called, even before the loop has finished, which
         * lets start_draw create a new thread.
         */
        public boolean isRunning() {
            return run;
        }

        @Override
        public void run() {
            while(run) {
                SurfaceViewDrawText(m_holder);
                try {
                    // The pause limits the loop to roughly 40 frames per second; an interrupt is
                    // only printed and the loop keeps going until the run flag is cleared.
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void SurfaceViewDrawText(SurfaceHolder holder) {
        if(holder == null)
            return;

        Canvas canvas = null;

        try {
            // lockCanvas can return null, for example when the surface is not ready, and in that
            // case this frame is skipped and nothing is posted.
            canvas = holder.lockCanvas();
            if (canvas != null) {
                synchronized (holder) {

                    // 배경 그림
                    canvas.drawColor(Color.WHITE);

                    // 가운데 점을 구한다
                    int nCenterX = canvas.getWidth() / 2;
                    int nCenterY = canvas.getHeight() / 2;
                    int nRadius = Math.min(nCenterX, nCenterY);

                    // 가운데 선 그리기
                    m_paintLine.setColor(Color.GRAY);
                    m_paintLine.setStrokeWidth(6);
                    canvas.drawLine(nCenterX, nCenterY - nRadius + 20, nCenterX, nCenterY - nRadius + 220, m_paintLine);

                    // 수준기 그리기
                    int nLevelMeterX = nCenterX - m_nLevelMeterRadius;
                    int nLevelMeterY = nCenterY - m_nLevelMeterRadius;

                    if (m_bitmap_levelmeter != null)
                        canvas.drawBitmap(m_bitmap_levelmeter, nLevelMeterX + m_roll, nLevelMeterY + m_pitch, null);

                    // 나침판 그리기
                    int nDiameter = nRadius * 2;
                    Matrix matrix = new Matrix();
                    // Rotating by the negative bearing about the bitmap's center turns the dial
                    // counterclockwise, so at a bearing of 90 the east tick comes to the top, and
                    // the translation then puts the bitmap's center at the canvas center.
                    matrix.postRotate(-m_bearing, nDiameter / 2, nDiameter / 2);
                    matrix.postTranslate(nCenterX - nDiameter / 2, nCenterY - nDiameter / 2);

                    if (m_bitmap_magnetic != null)
                        canvas.drawBitmap(m_bitmap_magnetic, matrix, null);

                    // 나침판의 중심선 그리기
                    m_paintLine.setColor(Color.GRAY);
                    m_paintLine.setStrokeWidth(2);
                    canvas.drawLine(nCenterX, nCenterY-110, nCenterX, nCenterY + 110, m_paintLine);
                    canvas.drawLine(nCenterX-110, nCenterY, nCenterX +110, nCenterY, m_paintLine);

                    // 방향 그리기
                    String szBearing = String.format(Locale.KOREA, "%.0f%c  %s ", m_bearing, (char) 0x00B0, getDirection(m_bearing));
                    m_paintText.setStyle(Paint.Style.FILL_AND_STROKE);
                    m_paintText.setTextSize(80);
                    m_paintText.setColor(Color.BLACK);
                    // The baseline sits in the middle of the margin above the dial plus 40 px; on
                    // a 1080 by 1920 canvas the margin is 420, so y = 420 - 210 + 40 = 250.
                    canvas.drawText(szBearing, nCenterX - m_paintText.measureText(szBearing) / 2, (nCenterY - nRadius) - (nCenterY - nRadius) / 2 + 40, m_paintText);

                    // 비행기 자세 그리기
                    String szPitchRoll = String.format(Locale.KOREA, "%.0f%c  :  %.0f%c", m_roll, (char) 0x00B0, -m_pitch, (char) 0x00B0);
                    m_paintText.setStyle(Paint.Style.FILL_AND_STROKE);
                    m_paintText.setTextSize(80);
                    m_paintText.setColor(Color.DKGRAY);
                    // This mirrors the bearing text into the bottom margin; on a 1080 by 1920
                    // canvas the baseline is 1920 - 420 + 210 = 1710.
                    canvas.drawText(szPitchRoll, nCenterX - m_paintText.measureText(szPitchRoll) / 2, canvas.getHeight() - (nCenterY - nRadius) + (nCenterY - nRadius) / 2, m_paintText);


                    // 자기장의 값을 그린다
                    String szMagnetic = String.format(Locale.KOREA, "%.0f/200 uT", m_magnetic);
                    m_paintText.setStyle(Paint.Style.FILL);
                    m_paintText.setTextSize(40);
                    m_paintText.setColor(Color.DKGRAY);
                    canvas.drawText(szMagnetic, nCenterX - m_paintText.measureText(szMagnetic) / 2, nCenterY + 150, m_paintText);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The canvas is posted only when it was actually locked, and the finally block makes
            // sure this happens even when drawing throws.
            if(canvas != null)
                holder.unlockCanvasAndPost(canvas);
        }
    }

    private String getDirection(float bearing) {
        // Eight 45-degree sectors are centered on the compass points, with boundaries at 23, 68,
        // 113 and so on; a bearing of 337 or more, a negative one or NaN matches no branch and
        // keeps this default of north.
        String direction = m_sz_north;
        if (0 <= bearing && bearing < 23)
            direction = m_sz_north;
        else if(23 <= bearing && bearing < 68)
            direction = m_sz_ne;
        else if(68 <= bearing && bearing < 113)
            direction = m_sz_east;
        else if(113 <= bearing && bearing < 158)
            direction = m_sz_se;
        else if(158 <= bearing && bearing < 203)
            direction = m_sz_south;
        else if(203 <= bearing && bearing < 248)
            direction = m_sz_sw;
        else if(248 <= bearing && bearing < 293)
            direction = m_sz_west;
        else if(293 <= bearing && bearing < 337)
            direction = m_sz_nw;
        return direction;
    }


    private void start_draw() {

        // 이미 쓰레드를 생산 했으면 다시 생산 하지 않는다
        if(m_compassDrawThread != null && m_compassDrawThread.isRunning())
            return;

        // 그리기 쓰레드를 생산 한다
        m_compassDrawThread = new CompassDrawThread();
        m_compassDrawThread.start();
    }

    private void close_draw() {

        // 그리기 쓰레드를 종료 시킨다
        if (m_compassDrawThread != null) {
            // close blocks until the loop ends and then recycles both bitmaps, so the next
            // surfaceCreated has to rebuild them before drawing again.
            m_compassDrawThread.close();
        }
    }
}
