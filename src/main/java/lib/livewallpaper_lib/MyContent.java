/*
 * Holds the room as a tree of drawable nodes, each frame updated and then drawn by the engine.
 * update eases a node toward its follow target and steps its anim segments, then recurses. draw
 * builds the node's transform, uploads its texture on first use and draws the current image with
 * DrawSystem before recursing into the children in insertion order. Anim values interpolate
 * linearly from the snapshot startAnim takes. isTouch repeats draw's base-point and scale
 * arithmetic to hit-test the node's rectangle.
 */
package lib.livewallpaper_lib;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A node of the room: an image placed by its base point, turned and scaled about it, with children
 * drawn after it in its frame and anims that move its values.
 */
public class MyContent {
	/**
	 * A cell covering the whole texture: u, v 0 and du, dv 1.
	 */
	private static final float[] WHOLE_IMAGE = {0, 0, 1, 1};
	/**
	 * nowAlpha runs 0..255 and is divided by 255 when drawing; anims write position, alpha and
	 * scales, never nowDegrees or nowImage.
	 */
	public float nowX, nowY, nowScaleX = 1, nowScaleY = 1, nowDegrees, nowAlpha = 255;
	public int nowImage;
	/**
	 * Set by startAnim, cleared by removeAnim or when a one-shot run passes its total time; while
	 * false, update leaves the values alone.
	 */
	public boolean animStartFlag;

	private final Resources res;
	/**
	 * Linked, so children update and draw in the order they were set, a later child drawing over
	 * an earlier one.
	 */
	private final LinkedHashMap<String, MyContent> children = new LinkedHashMap<>();
	/** Per image: resource id, width, height and texture id (0 until first drawn). */
	private final List<int[]> images = new ArrayList<>();
	/**
	 * A width or height of 0 means the current image's size; basePoint 0 means the explicit baseX,
	 * baseY.
	 */
	private int width, height, basePoint = 1;
	private float baseX, baseY;
	private final List<Anim> anims = new ArrayList<>();
	private boolean animLoop;
	private long animStart;
	private float[] animFrom;
	/**
	 * followX is the eased scroll position; ease 0 turns following off.
	 */
	private float ease, easePerX, followX;

	/** One anim segment: its length and the values it goes to (NaN where it sets none). */
	public static class Anim {
		final long time;
		/**
		 * Indexed x, y, alpha, scaleX, scaleY, the same order as animFrom and update's value
		 * array.
		 */
		final float[] to = {Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN};

		Anim(long time){
			this.time = time;
		}

		public void toMove(float x, float y){
			to[0] = x;
			to[1] = y;
		}

		public void toAlpha(float alpha){
			to[2] = alpha;
		}

		public void toScale(float scaleX, float scaleY){
			to[3] = scaleX;
			to[4] = scaleY;
		}
	}

	public MyContent(Resources res){
		this.res = res;
	}

	/** Creates the child of that name, replacing one there was, and returns it. */
	public MyContent set(String name){
		MyContent content = new MyContent(res);
		// put replaces an earlier child of the same name, and the new one keeps the old one's
		// place in the order.
		children.put(name, content);
		return content;
	}

	public MyContent get(String name){
		return children.get(name);
	}

	public void addImage(int resId){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding only the bounds reads width and height without loading pixels; the texture slot
		// stays 0 until draw uploads it.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		images.add(new int[]{resId, options.outWidth, options.outHeight, 0});
	}

	public void setWidth(int width){
		this.width = width;
	}

	public void setHeight(int height){
		this.height = height;
	}

	private float getWidth(){
		// An explicit width wins; with no images the result is 0.
		return width > 0 || images.isEmpty() ? width : images.get(nowImage)[1];
	}

	private float getHeight(){
		return height > 0 || images.isEmpty() ? height : images.get(nowImage)[2];
	}

	/** The base point as on a phone keypad: 1 top left, 5 centre, 9 bottom right. */
	public void setBasePoint(int point){
		basePoint = point;
	}

	/** The base point in image pixels. */
	public void setBasePoint(float x, float y){
		basePoint = 0;
		baseX = x;
		baseY = y;
	}

	private float getBaseX(){
		// (point - 1) % 3 picks column 0, 1 or 2, halved to none, half or all of the width: point
		// 9 on a 16-wide image gives 16 * 2 / 2 = 16.
		return basePoint == 0 ? baseX : getWidth() * ((basePoint - 1) % 3) / 2f;
	}

	private float getBaseY(){
		// Rows come from (point - 1) / 3 the same way: point 5 gives row 1, half the height.
		return basePoint == 0 ? baseY : getHeight() * ((basePoint - 1) / 3) / 2f;
	}

	public void addAnim(long time){
		anims.add(new Anim(time));
	}

	public Anim getAnim(int index){
		return anims.get(index);
	}

	/** Runs the anims from the values at this moment, as if started at startTime. */
	public void startAnim(boolean loop, long startTime){
		animLoop = loop;
		animStart = startTime;
		// Snapshot of the start values; every run, and every pass of a loop, interpolates from
		// these, so a loop snaps back to them.
		animFrom = new float[]{nowX, nowY, nowAlpha, nowScaleX, nowScaleY};
		animStartFlag = true;
	}

	public void removeAnim(){
		anims.clear();
		animStartFlag = false;
	}

	/** Follows the view's scroll by perX of it, closing 1/ease of the gap each frame. */
	public void easeMove(float ease, float perX, float perY){
		// The view scrolls only sideways, so perY has nothing to follow.
		this.ease = ease;
		easePerX = perX;
	}

	/** Moves the anims of this content and its children to nowTime and follows the view's scroll target. */
	public void update(long nowTime, float scrollX){
		if(ease > 0){
			// Closes 1/ease of the gap per call: with ease 10 and target 100 from 0, followX goes
			// 10, 19, 27.1.
			followX += (scrollX * easePerX - followX) / ease;
		}
		if(animStartFlag){
			long total = 0;
			for(Anim anim : anims){
				total += anim.time;
			}
			// A start time still ahead counts as 0.
			long t = Math.max(0, nowTime - animStart);
			// A one-shot run is still evaluated at t >= total, so it lands exactly on its targets
			// before the flag drops.
			if(!animLoop && t >= total){
				animStartFlag = false;
			}
			if(animLoop && total > 0){
				// Looping wraps t, so with three 100 ms segments t 350 becomes 50; the total > 0
				// check keeps the remainder from dividing by zero.
				t %= total;
			}
			// Each segment goes from where the last one ended to its targets; a value with no target holds.
			float[] value = animFrom.clone();
			for(Anim anim : anims){
				// Segments already passed count as complete; the one t falls inside gets its
				// fraction and ends the walk. E.g. alpha 0 with targets 200, none, 50: at t 250
				// the third is half done, 200 + (50 - 200) * 0.5 = 125.
				float part = t < anim.time ? (float) t / anim.time : 1f;
				for(int i=0;i<value.length;i++){
					if(!Float.isNaN(anim.to[i])){
						value[i] += (anim.to[i] - value[i]) * part;
					}
				}
				if(part < 1f){
					break;
				}
				// Leaves t relative to the start of the next segment.
				t -= anim.time;
			}
			nowX = value[0];
			nowY = value[1];
			nowAlpha = value[2];
			nowScaleX = value[3];
			nowScaleY = value[4];
		}
		for(MyContent child : children.values()){
			child.update(nowTime, scrollX);
		}
	}

	/** Draws the current image, then the children in this content's frame; alpha multiplies down. */
	public void draw(GL10 gl, float alpha, float originX){
		// Alpha multiplies down the tree, so a parent at 127.5 halves its child.
		alpha *= nowAlpha / 255f;
		gl.glPushMatrix();
		if(ease > 0){
			// The engine has already shifted by originX, so adding followX - originX leaves a net
			// shift of followX: this node scrolls at its own eased rate.
			gl.glTranslatef(followX - originX, 0, 0);
		}
		// Read bottom up, the transform moves the base point to the origin, scales, rotates about
		// it and places it at nowX, nowY, so the base point is the pivot.
		gl.glTranslatef(nowX, nowY, 0);
		gl.glRotatef(nowDegrees, 0, 0, 1);
		gl.glScalef(nowScaleX, nowScaleY, 1);
		gl.glTranslatef(-getBaseX(), -getBaseY(), 0);
		// nowImage past the last image draws nothing here, but the children still draw.
		if(nowImage < images.size()){
			int[] image = images.get(nowImage);
			// The texture is uploaded lazily at the first draw, on the GL thread, and cached in
			// the image's slot.
			if(image[3] == 0){
				image[3] = GraphicUtil.loadTexture(gl, res, image[0]);
			}
			float w = getWidth(), h = getHeight();
			// One quad from the node's local origin to (w, h), showing the whole texture.
			DrawSystem.draw2D(gl, new float[]{0, 0, w, 0, 0, h, w, h}, WHOLE_IMAGE, new float[]{alpha}, image[3], 1);
		}
		for(MyContent child : children.values()){
			// Children inherit this node's transform and its multiplied alpha.
			child.draw(gl, alpha, originX);
		}
		// Restores the parent's matrix so that later siblings do not inherit this node's
		// transform.
		gl.glPopMatrix();
	}

	/** Whether the point is inside the drawn rectangle, scaled by per about its centre. */
	public boolean isTouch(float x, float y, float per){
		// Example: 100 x 50 with base 5 at (200, 100) gives centre (200, 100) and half extents 50
		// and 25, so x 249 hits and 251 misses; per 1.5 widens the half width to 75.
		float halfW = getWidth() * nowScaleX * per / 2f, halfH = getHeight() * nowScaleY * per / 2f;
		float centreX = nowX + (getWidth() / 2f - getBaseX()) * nowScaleX;
		float centreY = nowY + (getHeight() / 2f - getBaseY()) * nowScaleY;
		return Math.abs(x - centreX) <= halfW && Math.abs(y - centreY) <= halfH;
	}
}
