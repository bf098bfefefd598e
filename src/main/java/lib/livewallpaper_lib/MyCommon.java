/*
 * Small helpers for the engine: a boot-relative millisecond clock and a reflective lookup of
 * static int fields.
 */
package lib.livewallpaper_lib;

import android.os.SystemClock;

public class MyCommon {
	/** Milliseconds since boot. */
	public long miriTimeFromBoot(){
		return SystemClock.elapsedRealtime();
	}

	/** The int in that class's static field of that name, such as an R.drawable id. */
	public int getClassMember(Class<?> c, String name){
		try {
			return c.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			// A missing field is rethrown unchecked, naming the class and field.
			throw new IllegalArgumentException(c.getName() + "." + name, e);
		}
	}
}
