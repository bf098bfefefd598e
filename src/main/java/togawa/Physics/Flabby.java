/*
 * Keeps a stretchable rectangle as a 3x3 grid of points with a rest centre and a pull target.
 * flabbyTouch only records the target; nothing here moves the grid or applies the dist limits.
 */
package togawa.Physics;

import android.graphics.PointF;

/** The 3x3 grid of a stretchable rectangle: loc[0..8] row by row, loc[4] its centre. */
public class Flabby {
	public PointF[] loc = new PointF[9];
	/** The centre at rest and the point it is pulled to. */
	public float xBP2, yBP2, fTouchX, fTouchY;
	/** How far the centre may move left, right, up and down. */
	public float distL, distR, distT, distB;

	public Flabby(float x, float y, float w, float h, float distL, float distR, float distT, float distB){
		for(int i=0;i<9;i++){
			// Column i % 3 and row i / 3 step by half the size, so Flabby(-126, 384, 512, 512)
			// puts loc[4] at (130, 640).
			loc[i] = new PointF(x + (w * (i % 3)) / 2f, y + (h * (i / 3)) / 2f);
		}
		xBP2 = fTouchX = loc[4].x;
		yBP2 = fTouchY = loc[4].y;
		this.distL = distL;
		this.distR = distR;
		this.distT = distT;
		this.distB = distB;
	}

	public void flabbyTouch(float x, float y){
		fTouchX = x;
		fTouchY = y;
	}
}
