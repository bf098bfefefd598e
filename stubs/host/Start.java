/*
 * Calls the engine's create, visibility and surface callbacks once each, in a fixed order on the
 * test thread, then draws frames on a clock that moves only by the given step.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.daldazo.nightieroomies_free.Action;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import lib.livewallpaper_lib.MyWallpaperService.MyEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Stands in for Android's wallpaper manager, the host that runs the wallpaper: creates the Action service,
 * gets its engine, gives it its create, visibility and GL surface callbacks with the GL10 stand-in, and
 * draws frames with the clock advancing between them. Run alone, it takes its input from system properties:
 * size (WxH), frames, ms (per frame), offset (0 to 1) and touch (down|move|up|cancel:x:y, comma-separated).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final List<String> ACTIONS = Arrays.asList("down", "up", "move", "cancel");

	/** Starts the wallpaper on a screen of w x h pixels, up to its first frame. */
	public static MyEngine start(StandInGL gl, int w, int h) {
		MyEngine engine = (MyEngine) Robolectric.setupService(Action.class).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		engine.onSurfaceCreated(gl.gl, null);
		engine.onSurfaceChanged(gl.gl, w, h);
		return engine;
	}

	/** Draws count frames, the clock advancing ms before each. */
	public static void frames(MyEngine engine, StandInGL gl, int count, long ms) {
		for (int i = 0; i < count; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
			engine.onDrawFrame(gl.gl);
		}
	}

	public static void touch(MyEngine engine, int action, float x, float y) {
		// downTime is always 0 here, unlike real events, whose downTime is the time of the
		// gesture's ACTION_DOWN.
		engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void run() {
		String[] size = System.getProperty("size", "1080x1920").split("x");
		int frames = Integer.getInteger("frames", 60), ms = Integer.getInteger("ms", 16);
		float offset = Float.parseFloat(System.getProperty("offset", "0"));
		StandInGL gl = new StandInGL();
		MyEngine engine = start(gl, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		// Pixel offsets are always 0 and the x step is fixed at 0.25, which gives five pages,
		// where a launcher supplies its own values.
		engine.onOffsetsChanged(offset, 0, 0.25f, 0, 0, 0);
		for (String touch : System.getProperty("touch", "").split(",")) {
			if (touch.isEmpty()) continue;
			String[] t = touch.split(":");
			touch(engine, ACTIONS.indexOf(t[0]), Float.parseFloat(t[1]), Float.parseFloat(t[2]));
			frames(engine, gl, 1, ms);
		}
		frames(engine, gl, frames, ms);

		System.out.println("Screen " + size[0] + "x" + size[1] + ", offset " + offset + ", " + frames + " frames of "
				+ ms + " ms. Draws of the last frame, back to front (pixels, y down):");
		for (StandInGL.Draw draw : gl.draws) System.out.println("  " + draw);
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("Notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getString(Notification.EXTRA_TEXT) + " -> opens "
					+ shadowOf(n.contentIntent).getSavedIntent().getData());
		}
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
			System.out.println("Activity started: " + started.getComponent().getClassName());
		}
	}
}
