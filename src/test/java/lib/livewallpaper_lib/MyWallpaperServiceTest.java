/*
 * Tests the engine through a minimal Room whose hooks only set a 1700 x 1024 view and record
 * touches. One test converts touch coordinates with the scroll origin, the other hit-tests a sized
 * content through the engine's isTouch overloads.
 */
package lib.livewallpaper_lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import host.StandInGL;
import host.Start;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyWallpaperServiceTest {
	/** A room of 1700 x 1024 view units that keeps the touches it is given. */
	public static class Room extends MyWallpaperService {
		final List<int[]> touches = new ArrayList<>();

		@Override
		public Engine onCreateEngine() {
			return new MyEngine(this) {
				public void startAction(GL10 gl) { setViewSize(1700, 1024, 0); }
				public void reStartAction(int w, int h) {}
				public void roopAction(long nowTime, long oneTime, float xOffset, float yOffset) {}
				public void custom3DAction(GL10 gl, long nowTime, long oneTime, float xOffset, float yOffset, float originX) {}
				public void custom2DAction(GL10 gl, long nowTime, long oneTime, float xOffset, float yOffset, float originX) {}
				public void touchAction(int event, int x, int y) { touches.add(new int[]{event, x, y}); }
				public void trialFunc() {}
				public String prefName() { return null; }
			};
		}
	}

	private final StandInGL gl = new StandInGL();
	private final Room room = Robolectric.setupService(Room.class);
	/**
	 * onCreateEngine is called directly, so the engine has no GL view until a test calls onCreate.
	 */
	private final MyWallpaperService.MyEngine engine = (MyWallpaperService.MyEngine) room.onCreateEngine();

	@Test
	public void touchesReachTouchActionAsEventCodesInViewUnits() {
		// Order matters: onCreate makes the GL view, onSurfaceCreated sets the view size through
		// startAction, and onSurfaceChanged sets the screen size that getUiPer needs.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(gl.gl, null);
		engine.onSurfaceChanged(gl.gl, 1080, 1920);
		// Scrolled to the far right, the view starts at 1700 - 576 = 1124 units.
		engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
		// No easing is set, so one frame puts originX at -1124.
		Start.frames(engine, gl, 1, 16);
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP,
				MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN};
		for (int action : actions) {
			Start.touch(engine, action, 375, 750);
		}
		// POINTER_DOWN is above ACTION_CANCEL and is dropped.
		assertEquals(4, room.touches.size());
		for (int code = 0; code < 4; code++) {
			// 375 / 1.875 = 200, plus 1124 gives 1324; 750 / 1.875 = 400.
			assertArrayEquals(new int[]{code, 1324, 400}, room.touches.get(code));
		}
	}

	@Test
	public void isTouchHitsTheDrawnRectangleScaledByPerAboutItsCentre() {
		MyContent box = engine.set("box");
		box.setWidth(100);
		box.setHeight(50);
		// Base 5 centres the 100 x 50 box on (200, 100), spanning 150..250 across and 75..125
		// down.
		box.setBasePoint(5);
		box.nowX = 200;
		box.nowY = 100;
		assertTrue(engine.isTouch("box", 249, 124));
		// 251 lies past the right edge at 250.
		assertFalse(engine.isTouch("box", 251, 100));
		assertFalse(engine.isTouch("box", 200, 126));
		// per 1.5 widens the half width to 75, so 274 hits and 276 misses.
		assertTrue(engine.isTouch("box", 274, 100, 1.5f));
		assertFalse(engine.isTouch("box", 276, 100, 1.5f));
		box.nowScaleX = 2;
		// Scale 2 doubles the half width to 100, reaching 300.
		assertTrue(engine.isTouch("box", 299, 100));
	}
}
