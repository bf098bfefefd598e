/*
 * Moves a point with damped velocity. Each loop() adds 0.01 of the acceleration, keeps 80% and
 * steps by it, so a constant acceleration a settles at 0.04a per call.
 */
package togawa.Physics;

/** A point with a velocity: each loop() the acceleration, scaled, is added, damped, and moves it. */
public class PhysicalPoint {
	private static final float STEP = 0.01f;
	private static final float DAMPING = 0.8f;
	public float x, y;
	private float ax, ay, vx, vy;

	public PhysicalPoint(float x, float y){
		this.x = x;
		this.y = y;
	}

	/** Sets the acceleration. */
	public void setKasokudo(float ax, float ay){
		this.ax = ax;
		this.ay = ay;
	}

	public void loop(){
		vx = (vx + ax * STEP) * DAMPING;
		vy = (vy + ay * STEP) * DAMPING;
		x += vx;
		y += vy;
	}
}
