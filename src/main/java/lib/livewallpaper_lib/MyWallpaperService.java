/*
 * Runs a live wallpaper through the GL 1.x renderer. The engine owns a GLSurfaceView bound to the
 * wallpaper's surface holder, acts as its renderer, and pauses and resumes it with visibility.
 * onSurfaceCreated calls startAction, and onSurfaceChanged records the screen size and calls
 * trialFunc and reStartAction. onDrawFrame eases the scroll origin from the launcher offsets,
 * calls roopAction and updates the tree, then draws the custom 3D pass, the tree in view units and
 * the custom 2D pass, in that order. Touches are converted to view units with the same scale and
 * origin before touchAction.
 */
package lib.livewallpaper_lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A live wallpaper drawn with OpenGL ES 1.x. The engine renders with a GLSurfaceView on the wallpaper's
 * surface, keeps the room as named contents in view units and calls the subclass's hooks each frame.
 */
public abstract class MyWallpaperService extends WallpaperService {
	/**
	 * One fixed id, so each post replaces the previous message instead of adding another.
	 */
	private static final int TASK_BAR_ID = 1;
	/**
	 * Scroll easing divisor: each frame closes a tenth of the gap.
	 */
	private static final float EASE = 10f;

	public abstract class MyEngine extends Engine implements GLSurfaceView.Renderer {
		public Context myContext;
		public MyCommon myCommon = new MyCommon();
		/**
		 * The tree's root is never given an image here; it only hosts the named top-level
		 * contents.
		 */
		private final MyContent root;
		private GLView glView;
		private int trial;
		private float viewW, viewH;
		private int screenW, screenH;
		private boolean easing;
		/**
		 * xOffset runs 0..1 across the launcher's pages; originX, the current scroll in view
		 * units, is then 0 or negative.
		 */
		private float xOffset, yOffset, originX;
		private long lastTime;

		/** A GLSurfaceView that renders on the wallpaper's surface instead of a window's. */
		private class GLView extends GLSurfaceView {
			GLView(){
				super(myContext);
			}

			@Override
			public SurfaceHolder getHolder(){
				// GLSurfaceView takes its surface from getHolder, so returning the engine's holder
				// makes it render onto the wallpaper.
				return getSurfaceHolder();
			}

			void destroy(){
				// The view is never attached to a window, so this call is what stops its GL
				// thread.
				onDetachedFromWindow();
			}
		}

		public MyEngine(Context context){
			myContext = context;
			root = new MyContent(context.getResources());
		}

		public abstract void startAction(GL10 gl);
		public abstract void reStartAction(int w, int h);
		public abstract void roopAction(long nowTime, long oneTime, float xOffset, float yOffset);
		public abstract void custom3DAction(GL10 gl, long nowTime, long oneTime, float xOffset, float yOffset, float originX);
		public abstract void custom2DAction(GL10 gl, long nowTime, long oneTime, float xOffset, float yOffset, float originX);
		public abstract void touchAction(int event, int x, int y);
		public abstract void trialFunc();
		public abstract String prefName();

		/** 0 for the full edition; any other value runs trialFunc() before each reStartAction. */
		public void setTrial(int trial){
			this.trial = trial;
		}

		/** The room in view units; the 2D view has no depth to keep. */
		public void setViewSize(float w, float h, float depth){
			viewW = w;
			viewH = h;
		}

		/** Screen pixels per view unit. */
		public float getUiPer(){
			// Based on height alone, so setViewSize must run, as startAction does in the test
			// room, before the first frame or touch. A 1920-pixel-tall screen over 1024 units
			// gives 1.875, showing 1080 / 1.875 = 576 units across.
			return screenH / viewH;
		}

		/** The view's scroll moves part of the way to its target each frame instead of jumping. */
		public void setAllEasing(){
			easing = true;
		}

		public MyContent set(String name){
			return root.set(name);
		}

		public MyContent get(String name){
			return root.get(name);
		}

		public boolean isTouch(String name, float x, float y){
			return isTouch(name, x, y, 1f);
		}

		public boolean isTouch(String name, float x, float y, float per){
			return get(name).isTouch(x, y, per);
		}

		/** Posts the one status-bar message; tapping it opens uri. */
		public void setTaskBarMessage(int icon, String ticker, String title, String text, String uri){
			PendingIntent open = PendingIntent.getActivity(myContext, 0,
					new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), 0);
			Notification notification = new Notification.Builder(myContext).setSmallIcon(icon)
					.setTicker(ticker).setContentTitle(title).setContentText(text)
					.setContentIntent(open).setAutoCancel(true).build();
			((NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(TASK_BAR_ID, notification);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder){
			super.onCreate(surfaceHolder);
			// Wallpaper engines get no touch events unless they ask for them.
			setTouchEventsEnabled(true);
			glView = new GLView();
			// setRenderer starts the GL thread, which calls the three renderer methods on that
			// thread rather than the main one.
			glView.setRenderer(this);
		}

		@Override
		public void onDestroy(){
			glView.destroy();
			super.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible){
			if(visible){
				// Frames stop while hidden; if GL drops its context on pause, onSurfaceCreated and
				// startAction run again on resume.
				glView.onResume();
			}else{
				glView.onPause();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels){
			// Only stored here; the next frame reads them.
			this.xOffset = xOffset;
			this.yOffset = yOffset;
		}

		/** Touches reach touchAction as 0 down, 1 move, 2 up, 3 cancel, in view units. */
		@Override
		public void onTouchEvent(MotionEvent event){
			int action = event.getActionMasked();
			// ACTION_CANCEL is 3, so pointer and later actions never reach touchAction.
			if(action > MotionEvent.ACTION_CANCEL){
				return;
			}
			// DOWN 0 and CANCEL 3 pass through; MOVE and UP swap their framework values 2 and 1.
			int code = action == MotionEvent.ACTION_MOVE ? 1 : action == MotionEvent.ACTION_UP ? 2 : action;
			// Pixels become view units and then room coordinates: x 375 at 1.875 is 200, and with
			// originX -1124 it becomes 1324.
			touchAction(code, (int) (event.getX() / getUiPer() - originX), (int) (event.getY() / getUiPer()));
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config){
			// Runs on the GL thread, so startAction can upload textures.
			startAction(gl);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height){
			screenW = width;
			screenH = height;
			gl.glViewport(0, 0, width, height);
			// trialFunc runs before reStartAction on every size change, rotations included.
			if(trial != 0){
				trialFunc();
			}
			reStartAction(width, height);
			// Resets the frame clock so the first oneTime leaves out the setup time.
			lastTime = myCommon.miriTimeFromBoot();
		}

		@Override
		public void onDrawFrame(GL10 gl){
			long nowTime = myCommon.miriTimeFromBoot();
			long oneTime = nowTime - lastTime;
			lastTime = nowTime;
			// The room is wider than the screen: the offsets scroll across what does not fit.
			float overflow = viewW - screenW / getUiPer();
			// 1700 units wide with 576 shown overflows by 1124, so xOffset 1 targets -1124; eased,
			// the first frame reaches -112.4.
			float targetX = overflow > 0 ? -xOffset * overflow : 0;
			originX += easing ? (targetX - originX) / EASE : targetX - originX;

			roopAction(nowTime, oneTime, xOffset, yOffset);
			// update gets the target rather than the eased originX, so following nodes ease toward
			// it themselves.
			root.update(nowTime, targetX);

			gl.glClearColor(0, 0, 0, 1);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			// The 3D pass may set any projection; the 2D pass below replaces it.
			custom3DAction(gl, nowTime, oneTime, xOffset, yOffset, originX);

			// 2D in screen pixels, y down.
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// Bottom and top are swapped so that y grows downward, as in screen pixels.
			gl.glOrthof(0, screenW, screenH, 0, -1, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glEnable(GL10.GL_BLEND);
			// Premultiplied-alpha blending, matching DrawSystem's colour of (a, a, a, a).
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// Scaling first puts the translation by originX in view units.
			gl.glScalef(getUiPer(), getUiPer(), 1);
			gl.glTranslatef(originX, 0, 0);
			// originX is passed down so following nodes can undo it.
			root.draw(gl, 1f, originX);
			gl.glDisable(GL10.GL_BLEND);
			// custom2DAction gets a fresh modelview in pixels with blending off, under the y-down
			// projection still set.
			gl.glLoadIdentity();
			custom2DAction(gl, nowTime, oneTime, xOffset, yOffset, originX);
		}
	}
}
