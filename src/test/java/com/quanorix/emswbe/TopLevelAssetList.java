package com.quanorix.emswbe;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Host fix for the tests and the start command: Robolectric's AssetManager.list(dir) returns every file below dir
 * with its path, where Android returns the names of dir's own entries (files and folders). This keeps the first
 * path element of each, as Android does, so the code that looks for asset folders (values-xx) finds them.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class TopLevelAssetList extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
		if (all == null) {
			return null;
		}
		Set<String> names = new LinkedHashSet<>();
		for (String name : all) {
			int slash = name.indexOf('/');
			names.add(slash < 0 ? name : name.substring(0, slash));
		}
		return names.toArray(new String[0]);
	}
}
