package kr.co.tordevex.mygps.compass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test surface: a device's screen, 1080 x 1920, stood in for by a bitmap whose frames a test can
 * wait for and read.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
	static class BitmapHolder extends FakeSurfaceHolder {
		private final Bitmap m_bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		private Canvas m_posted = null;
		private int m_frames = 0;
		private volatile CountDownLatch m_slowFrame = null;

		@Override
		public Canvas lockCanvas() {
			CountDownLatch slowFrame = m_slowFrame;
			if (slowFrame != null) {
				m_slowFrame = null;
				slowFrame.countDown();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			return new Canvas(m_bitmap);
		}

		/** Makes the next frame's lock take 300 ms, and waits until the draw thread is in it. */
		void slowNextFrame() throws InterruptedException {
			CountDownLatch slowFrame = new CountDownLatch(1);
			m_slowFrame = slowFrame;
			slowFrame.await(5, TimeUnit.SECONDS);
		}

		synchronized int frames() {
			return m_frames;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, 1080, 1920);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			m_posted = canvas;
			m_frames++;
			notifyAll();
		}

		/** Waits, five seconds at most, for a frame begun after this call and returns it. */
		synchronized Canvas nextFrame() throws InterruptedException {
			int wanted = m_frames + 2;
			long deadline = System.currentTimeMillis() + 5000;
			while (m_frames < wanted && System.currentTimeMillis() < deadline) {
				wait(100);
			}
			return m_posted;
		}

		void create() {
			for (Callback callback : getCallbacks()) {
				callback.surfaceCreated(this);
			}
		}

		void destroy() {
			for (Callback callback : getCallbacks()) {
				callback.surfaceDestroyed(this);
			}
		}
	}

	private final BitmapHolder m_holder = new BitmapHolder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return m_holder;
	}
}
