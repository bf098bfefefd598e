/*
 * Draws textured 2D quads with the fixed-function GL 1.x pipeline. draw2D expands each quad's
 * texture cell into four corner coordinates and hands both arrays to GL through direct
 * native-order buffers. It then issues one four-vertex strip per visible quad, tinted by its
 * alpha.
 */
package lib.livewallpaper_lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DrawSystem {
	/**
	 * Draws count quads with texture tex. Quad q takes the four x,y points vert[8q..8q+7] as a
	 * triangle strip, the texture cell cord[4q..4q+3] as u, v, du, dv (v0 at (u,v), v1 at (u+du,v),
	 * v2 at (u,v+dv), v3 at (u+du,v+dv)) and al[q] as its premultiplied alpha; alpha 0 is skipped.
	 */
	public static void draw2D(GL10 gl, float[] vert, float[] cord, float[] al, int tex, int count){
		float[] uv = new float[count * 8];
		for(int q=0;q<count;q++){
			float u = cord[q*4], v = cord[q*4+1], du = cord[q*4+2], dv = cord[q*4+3];
			// Corner order matches the strip's vertex order; a negative du mirrors the cell, e.g.
			// u 0.5, du -0.25 gives u 0.5 on v0 and 0.25 on v1.
			System.arraycopy(new float[]{u, v, u+du, v, u, v+dv, u+du, v+dv}, 0, uv, q*8, 8);
		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer(vert));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer(uv));
		for(int q=0;q<count;q++){
			if(al[q] > 0){
				// All four channels take the alpha because colours are premultiplied: under the
				// engine's ONE, ONE_MINUS_SRC_ALPHA blend, 0.5 halves the texel and keeps half of
				// what lies behind.
				gl.glColor4f(al[q], al[q], al[q], al[q]);
				// Quad q's four vertices start at index 4q in both arrays.
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, q*4, 4);
			}
		}
		// Client state and texturing are turned off again so later GL calls start from a plain
		// state.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	private static FloatBuffer buffer(float[] values){
		// GL reads client arrays from native memory, so the floats go into a direct buffer of 4
		// bytes each in the platform's byte order; position(0) rewinds it after the put.
		FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(values).position(0);
		return fb;
	}
}
