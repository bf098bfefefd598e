/*
 * Uploads one bitmap resource as a linearly filtered GL texture and returns its id. MyContent
 * calls it the first time an image is drawn, on the GL thread.
 */
package lib.livewallpaper_lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class GraphicUtil {
	/** Loads the bitmap resource as a GL texture and returns its id. */
	public static int loadTexture(GL10 gl, Resources res, int resId){
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// texImage2D copies the pixels into GL, so the bitmap can be recycled right after; the new
		// texture is left bound on return.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		return ids[0];
	}
}
