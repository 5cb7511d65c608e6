package com.ixneren.vc.android.common.actor;

import android.content.Context;

import com.ixneren.common.android.RatioCounter;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the library as a new process of the app does: AppInitializer's storage folders and
 * database load, then LoaderInitTask's install of the bundled pack. The app keeps both in statics
 * for the life of its process, so each start forgets the previous one first.
 */
public class AppStart {
	public static Context start(boolean installPack) {
		Context context = RuntimeEnvironment.getApplication();
		// Clears the statics first, so the start below loads a new database rather than reusing
		// the previous one.
		forget();
		StoragePaths.init(context.getExternalFilesDir(null));
		ResourceDatabase.getInstance().ensureLoaded(context);
		if (installPack) {
			DbExtensionInstaller.installApkExtension(context, new RatioCounter());
		}
		return context;
	}

	/** The next process: same storage, a new database instance. */
	public static void forget() {
		// Missing fields become an AssertionError, so a renamed field fails the test instead of
		// being ignored.
		try {
			java.lang.reflect.Field instance = ResourceDatabase.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
			java.lang.reflect.Field root = StoragePaths.class.getDeclaredField("dbRoot");
			root.setAccessible(true);
			root.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
