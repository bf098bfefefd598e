/*
 * Pushes a PhysicalPoint toward a target with an acceleration proportional to its distance for 300
 * frames, then checks it sits within 0.01 of that target, going out and coming back.
 */
package togawa.Physics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PhysicalPointTest {
	/** Pulls the point as custom2DAction does: by the distance to the target times 20 * spper. */
	private static void pull(PhysicalPoint point, float x, float y, float spper) {
		for (int frame = 0; frame < 300; frame++) {
			point.setKasokudo((x - point.x) * 20 * spper, (y - point.y) * 20 * spper);
			point.loop();
		}
	}

	@Test
	public void pulledPointSettlesOnTheTargetAndComesBackToRest() {
		// With spper 3 the pull is three times as strong, so the point must settle under the
		// stronger pull too.
		for (float spper : new float[]{1, 3}) {
			PhysicalPoint point = new PhysicalPoint(100, 200);
			pull(point, 130, 180, spper);
			assertEquals(130, point.x, 0.01f);
			assertEquals(180, point.y, 0.01f);
			pull(point, 100, 200, spper);
			assertEquals(100, point.x, 0.01f);
			assertEquals(200, point.y, 0.01f);
		}
	}
}
