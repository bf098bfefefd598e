/*
 * Drives the free edition's engine under Robolectric, each test starting it through Start on a
 * 1080 x 1920 portrait surface. The tests step frames of a given length and check the draws the GL
 * recorder keeps, the contents' values, the posted notification and the started activity. Fields
 * are rebuilt for every test, so the trial message and dialog checked below come from the start
 * alone.
 */
package com.daldazo.nightieroomies_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;

import host.ShadowWallpaperEngine;
import host.StandInGL;
import host.StandInGL.Draw;
import host.Start;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import lib.livewallpaper_lib.MyContent;
import lib.livewallpaper_lib.MyWallpaperService.MyEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {
	/** Pixels per view unit on the 1080 x 1920 portrait screen. */
	private static final float PER = 1920 / 1024f;
	private final StandInGL gl = new StandInGL();
	private final MyEngine engine = Start.start(gl, 1080, 1920);

	private List<Draw> drawsOf(int texture) {
		return gl.draws.stream().filter(d -> d.texture == texture).collect(Collectors.toList());
	}

	/** The first draw of that width in pixels. */
	private Draw drawOfWidth(float width) {
		// Width is the fourth corner's x minus the first's, as draw2D orders corners.
		return gl.draws.stream().filter(d -> Math.abs(d.corners[6] - d.corners[0] - width) < 0.01f).findFirst().get();
	}

	@Test
	public void startsFitsTheScreenAndDrawsTheRoomAndCushionMeshes() {
		// One 16 ms frame.
		Start.frames(engine, gl, 1, 16);
		// tex1 and tex2 are the first textures: four cushions of four quads on one, two on the other.
		assertEquals(16, drawsOf(1).size());
		assertEquals(8, drawsOf(2).size());
		// Cushion 0's first quad is loc 1, 0, 4, 3 of its Flabby(-126, 384, 512, 512), on the left
		// half of the top quarter of its cell.
		Draw quad = drawsOf(1).get(0);
		// Corners are in screen pixels, view units times PER: loc 1 (130, 384), loc 0 (-126, 384),
		// loc 4 (130, 640), loc 3 (-126, 640).
		assertArrayEquals(new float[]{130 * PER, 384 * PER, -126 * PER, 384 * PER, 130 * PER, 640 * PER, -126 * PER, 640 * PER},
				quad.corners, 0.01f);
		// u 0.25 goes with the right-hand loc 1 and u 0 with loc 0, so the cell is not mirrored
		// despite the vertex order.
		assertArrayEquals(new float[]{0.25f, 0, 0, 0, 0.25f, 0.25f, 0, 0.25f}, quad.uv, 1e-6f);
		// The room's background, 1024 units square, fills the portrait screen's height.
		assertEquals(0, drawOfWidth(1024 * PER).corners[1], 0.01f);
		MyContent bgdummy = engine.get("bgdummy");
		assertEquals(1f, bgdummy.nowScaleX, 0);
		// Turning to landscape reruns reStartAction; the expected scale of 1700/1024 stretches the
		// background across the room's width.
		engine.onSurfaceChanged(gl.gl, 1920, 1080);
		assertEquals(1700f / 1024f, bgdummy.nowScaleX, 1e-6f);
	}

	@Test
	public void clockHandsShowTheTimeAndAreSetAgainEvery120Frames() {
		MyContent hour = engine.get("bgdummy").get("tansin"), minute = engine.get("bgdummy").get("chosin");
		Calendar now = Calendar.getInstance();
		// Hour hand 30 degrees per hour plus 0.5 per minute, minute hand 6 per minute; the
		// tolerances absorb a minute turning over.
		assertEquals(now.get(Calendar.HOUR_OF_DAY) * 30 + now.get(Calendar.MINUTE) * 0.5f, hour.nowDegrees, 0.5f);
		assertEquals(now.get(Calendar.MINUTE) * 6, minute.nowDegrees, 6f);
		// A marker that only a fresh clock setting overwrites.
		hour.nowDegrees = -1;
		// 119 frames leave the marker and the 120th resets it, so the reset counts frames, not
		// time.
		Start.frames(engine, gl, 119, 16);
		assertEquals(-1, hour.nowDegrees, 0);
		Start.frames(engine, gl, 1, 16);
		assertTrue(hour.nowDegrees >= 0);
	}

	@Test
	public void starsTwinkleInLoopsAndShootingStarsCrossTheWindow() {
		MyContent star = engine.get("bgdummy").get("star0");
		float brightest = 0;
		int twinkles = 0;
		// 7 s of 10 ms frames, sampling after each.
		for (int ms = 0; ms < 7000; ms += 10) {
			float before = star.nowAlpha;
			Start.frames(engine, gl, 1, 10);
			brightest = Math.max(brightest, star.nowAlpha);
			// Counts rises from dark; two of them show the twinkle ran at least twice.
			if (before == 0 && star.nowAlpha > 0) twinkles++;
		}
		assertEquals(255, brightest, 0);
		assertTrue(twinkles >= 2);

		MyContent shooting = engine.get("bgdummy").get("shootstar");
		// A shooting star starts at x 578 or 854 and moves on from there.
		int frame = 0;
		// Steps 50 ms frames until the star sits exactly on a start x, for at most 2000 frames.
		while (frame++ < 2000 && shooting.nowX != 578 && shooting.nowX != 854) {
			Start.frames(engine, gl, 1, 50);
		}
		assertTrue(frame < 2000);
		float x = shooting.nowX, y = shooting.nowY;
		Start.frames(engine, gl, 1, 50);
		// One frame later it has moved sideways and down, since y grows downward.
		assertTrue(shooting.nowX != x && shooting.nowY > y);
	}

	@Test
	public void offsetsScrollTheViewEasedWithTheBackgroundAtItsParallax() {
		// 1700 - 576 = 1124 units of overflow.
		float overflow = 1700 - 1080 / PER;
		// xOffset 1 scrolls fully right, for a target origin of -1124.
		engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
		Start.frames(engine, gl, 1, 16);
		// objfoot0 stands at x 44: the first frame moves a tenth of the way.
		assertEquals((44 - overflow / 10) * PER, drawOfWidth(160 * PER).corners[0], 0.01f);
		Start.frames(engine, gl, 200, 16);
		// After 200 frames the easing has converged: 0.9^200 of 1124 is far below the tolerance.
		assertEquals((44 - overflow) * PER, drawOfWidth(160 * PER).corners[0], 0.01f);
		// The background scrolls only by its own overflow: its right edge meets the screen's.
		assertEquals(1080, drawOfWidth(1024 * PER).corners[6], 0.01f);
	}

	@Test
	public void freeEditionPostsItsMessageShowsTheDialogOnceAndKeepsCushionsAwakeAndStill() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// get(0) requires the start to have posted the message.
		Notification message = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.trial_title), message.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.trial_message), message.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Uri.parse(app.getString(R.string.trial_url)), shadowOf(message.contentIntent).getSavedIntent().getData());
		// The dialog activity started with the engine is the first one queued.
		assertEquals(FreeVerDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Awake: the still picture is hidden and the mesh drawn; a drag on cushion 0 changes neither.
		Start.frames(engine, gl, 1, 16);
		// Corners of the cushion quads on texture 1 before the drag.
		List<float[]> mesh = drawsOf(1).stream().map(d -> d.corners).collect(Collectors.toList());
		// Down on loc 4 of cushion 0, then a drag to (180, 700) in view units.
		Start.touch(engine, MotionEvent.ACTION_DOWN, 130 * PER, 640 * PER);
		Start.touch(engine, MotionEvent.ACTION_MOVE, 180 * PER, 700 * PER);
		Start.frames(engine, gl, 60, 16);
		assertEquals(0, engine.get("obj0").nowAlpha, 0);
		assertEquals(0, engine.get("obj0").get("objparts0").nowImage);
		for (int i = 0; i < mesh.size(); i++) {
			// Exact equality: the mesh did not move at all.
			assertArrayEquals(mesh.get(i), drawsOf(1).get(i).corners, 0);
		}

		// In preview the dialog is not shown again; the message is replaced, not added.
		ShadowWallpaperEngine.preview = true;
		// Rotating reruns trialFunc and reStartAction, now in preview mode.
		engine.onSurfaceChanged(gl.gl, 1920, 1080);
		// The earlier check consumed the first start, so null means no new one.
		assertNull(shadowOf(app).getNextStartedActivity());
		// The fixed id replaces the message, leaving one.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}
}
