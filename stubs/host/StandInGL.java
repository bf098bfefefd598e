/*
 * Records GL10 calls instead of rendering them: it follows only the model-view matrix, the bound
 * texture and the colour alpha, and turns each glDrawArrays into one Draw of four transformed
 * corners.
 */
package host;

import android.opengl.Matrix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU behind GL10, which the test host cannot run: it accepts every call, hands out
 * texture ids, follows the model-view matrix and keeps each quad drawn since the last glClear, in pixels.
 */
public class StandInGL implements InvocationHandler {
	/** One quad drawn: its texture, its four corners in pixels, its texture corners and alpha. */
	public static class Draw {
		public int texture;
		public float alpha;
		public final float[] corners = new float[8], uv = new float[8];

		/** Degrees from the quad's top edge (v0 to v1) to the screen's x axis, clockwise on screen. */
		public float turn() {
			return (float) Math.toDegrees(Math.atan2(corners[3] - corners[1], corners[2] - corners[0]));
		}

		@Override
		public String toString() {
			return String.format("texture %d at (%.1f, %.1f) to (%.1f, %.1f) turn %.1f alpha %.2f",
					texture, corners[0], corners[1], corners[6], corners[7], turn(), alpha);
		}
	}

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, this);
	public final List<Draw> draws = new ArrayList<>();
	private final Deque<float[]> stack = new ArrayDeque<>();
	private float[] matrix = new float[16];
	private boolean modelView = true;
	private int nextTexture = 1, texture;
	private float alpha = 1;
	private FloatBuffer vertices, uvs;

	public StandInGL() {
		Matrix.setIdentityM(matrix, 0);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] a) {
		switch (method.getName()) {
			case "glGenTextures":
				for (int i = 0; i < (Integer) a[0]; i++) ((int[]) a[1])[(Integer) a[2] + i] = nextTexture++;
				break;
			case "glBindTexture": texture = (Integer) a[1]; break;
			case "glColor4f": alpha = (Float) a[3]; break;
			case "glVertexPointer": vertices = (FloatBuffer) a[3]; break;
			case "glTexCoordPointer": uvs = (FloatBuffer) a[3]; break;
			case "glClear": draws.clear(); break;
			case "glMatrixMode": modelView = (Integer) a[0] == GL10.GL_MODELVIEW; break;
			// Only the four vertices from first are read and the count argument is ignored, unlike
			// GL, which draws count vertices.
			case "glDrawArrays": draw((Integer) a[1]); break;
			default: if (modelView) transform(method.getName(), a);
		}
		return method.getReturnType() == int.class ? (Object) 0 : null;
	}

	private void transform(String name, Object[] a) {
		switch (name) {
			case "glLoadIdentity": Matrix.setIdentityM(matrix, 0); break;
			case "glPushMatrix": stack.push(matrix.clone()); break;
			case "glPopMatrix": matrix = stack.pop(); break;
			case "glTranslatef": Matrix.translateM(matrix, 0, (Float) a[0], (Float) a[1], (Float) a[2]); break;
			case "glScalef": Matrix.scaleM(matrix, 0, (Float) a[0], (Float) a[1], (Float) a[2]); break;
			case "glRotatef": Matrix.rotateM(matrix, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3]); break;
		}
	}

	private void draw(int first) {
		Draw d = new Draw();
		d.texture = texture;
		d.alpha = alpha;
		float[] in = new float[4], out = new float[4];
		for (int v = 0; v < 4; v++) {
			int i = (first + v) * 2;
			in[0] = vertices.get(i);
			in[1] = vertices.get(i + 1);
			in[3] = 1;
			Matrix.multiplyMV(out, 0, matrix, 0, in, 0);
			d.corners[v * 2] = out[0];
			d.corners[v * 2 + 1] = out[1];
			d.uv[v * 2] = uvs.get(i);
			d.uv[v * 2 + 1] = uvs.get(i + 1);
		}
		draws.add(d);
	}
}
