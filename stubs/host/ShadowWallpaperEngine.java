/*
 * One static flag answers isPreview() for every engine at once, where Android answers for each
 * engine separately.
 */
package host;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the wallpaper manager's attach, which Robolectric lacks: isPreview() answers what the
 * caller set instead of reading the attached connection.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
	public static boolean preview;

	@Implementation
	protected boolean isPreview() {
		return preview;
	}

	@Resetter
	public static void reset() {
		preview = false;
	}
}
