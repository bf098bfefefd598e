/*
 * Tests MyContent's anim interpolation, base-point transform and alpha inheritance, and
 * DrawSystem's texture cells. It checks the draws the recording GL keeps, with no engine or screen
 * involved; each test gets a fresh content and recorder.
 */
package lib.livewallpaper_lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daldazo.nightieroomies_free.R;

import host.StandInGL;
import host.StandInGL.Draw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyContentTest {
	private final MyContent content = new MyContent(RuntimeEnvironment.getApplication().getResources());
	private final StandInGL gl = new StandInGL();

	@Test
	public void loopingAnimHoldsWhereNoTargetIsSetAndStartsOverFromItsStartValues() {
		content.nowAlpha = 0;
		// Three 100 ms segments, to alpha 200, a hold and then to 50, looping from 1000 ms.
		content.addAnim(100);
		content.addAnim(100);
		content.addAnim(100);
		content.getAnim(0).toAlpha(200);
		content.getAnim(2).toAlpha(50);
		content.startAnim(true, 1000);
		// 1050 is halfway to 200; 1100 to 1200 hold at 200; 1250 is halfway from 200 to 50, giving
		// 125; 1300 wraps to t 0 and the start value 0; 1350 is again 100.
		float[] expected = {100, 200, 200, 200, 125, 0, 100};
		for (int i = 0; i < expected.length; i++) {
			content.update(1050 + i * 50, 0);
			assertEquals(expected[i], content.nowAlpha, 0.01f);
		}
		// A loop never clears the flag.
		assertTrue(content.animStartFlag);
	}

	@Test
	public void oneShotAnimEndsOnItsTargetsAndStops() {
		content.addAnim(100);
		content.addAnim(100);
		content.getAnim(0).toMove(10, 20);
		content.getAnim(1).toScale(2, 3);
		content.startAnim(false, 0);
		// At 150 ms the move is done and the scale is halfway: 1 to 2 gives 1.5 and 1 to 3 gives
		// 2.
		content.update(150, 0);
		assertArrayEquals(new float[]{10, 20, 1.5f, 2}, new float[]{content.nowX, content.nowY, content.nowScaleX, content.nowScaleY}, 0.01f);
		assertTrue(content.animStartFlag);
		// Past the 200 ms total the one-shot lands exactly on its targets and stops.
		content.update(500, 0);
		assertArrayEquals(new float[]{10, 20, 2, 3}, new float[]{content.nowX, content.nowY, content.nowScaleX, content.nowScaleY}, 0);
		assertFalse(content.animStartFlag);
	}

	@Test
	public void basePointPlacesAndTurnsTheContentAndItsChildren() {
		content.addImage(R.drawable.star);
		content.setBasePoint(5);
		content.nowX = 100;
		content.nowY = 50;
		content.nowDegrees = 90;
		content.nowAlpha = 127.5f;
		MyContent child = content.set("child");
		child.addImage(R.drawable.star);
		child.nowX = 4;
		content.draw(gl.gl, 1f, 0);
		// The 16 x 16 star turns a quarter clockwise about its centre, which stands at (100, 50).
		Draw star = gl.draws.get(0), inside = gl.draws.get(1);
		assertArrayEquals(new float[]{108, 42, 108, 58, 92, 42, 92, 58}, star.corners, 0.01f);
		// The child's origin (4, 0) less the base (8, 8) is (-4, -8); turned 90 degrees it becomes
		// (8, -4), plus (100, 50) gives (108, 46).
		assertArrayEquals(new float[]{108, 46}, new float[]{inside.corners[0], inside.corners[1]}, 0.01f);
		// The parent's 127.5 halves the child's full alpha.
		assertEquals(0.5f, inside.alpha, 0.01f);

		gl.draws.clear();
		content.nowDegrees = 0;
		content.setBasePoint(9);
		content.draw(gl.gl, 1f, 0);
		// Base 9 puts the bottom-right corner, the fourth vertex, on (100, 50).
		assertArrayEquals(new float[]{100, 50}, new float[]{gl.draws.get(0).corners[6], gl.draws.get(0).corners[7]}, 0.01f);
		gl.draws.clear();
		content.setBasePoint(2f, 3f);
		content.draw(gl.gl, 1f, 0);
		// An explicit base of (2, 3) puts the top-left corner at (98, 47).
		assertArrayEquals(new float[]{98, 47}, new float[]{gl.draws.get(0).corners[0], gl.draws.get(0).corners[1]}, 0.01f);
	}

	@Test
	public void draw2DMapsCornersToTheTextureCellAndSkipsHiddenQuads() {
		float[] vert = {0, 0, 10, 0, 0, 10, 10, 10, 20, 0, 30, 0, 20, 10, 30, 10};
		float[] cord = {0.5f, 0, -0.25f, 0.25f, 0, 0, 0.5f, 0.5f};
		// The second quad has alpha 0 and is skipped, so one draw is recorded.
		DrawSystem.draw2D(gl.gl, vert, cord, new float[]{0.5f, 0}, 7, 2);
		assertEquals(1, gl.draws.size());
		Draw quad = gl.draws.get(0);
		assertEquals(7, quad.texture);
		assertEquals(0.5f, quad.alpha, 0);
		assertArrayEquals(new float[]{0, 0, 10, 0, 0, 10, 10, 10}, quad.corners, 0);
		// The first cell, u 0.5 with du -0.25, runs from 0.5 back to 0.25 across.
		assertArrayEquals(new float[]{0.5f, 0, 0.25f, 0, 0.5f, 0.25f, 0.25f, 0.25f}, quad.uv, 0);
	}
}
