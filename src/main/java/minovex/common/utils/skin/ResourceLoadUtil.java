/*
 * Name-based resource lookup for a skin package. Every getter resolves the name to an id under its
 * resource type and reads the value only when an id was found.
 */
package minovex.common.utils.skin;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Looks up a resource of a skin package by name. A null Resources or a name the package lacks
 * gives null for drawables and 0 for dimensions and colours.
 */
public class ResourceLoadUtil {

	public static Drawable getDrawable(Resources resources, String packageName, String name) {
		int id = getIdentifier(resources, packageName, name, "drawable");
		if (id == 0) {
			return null;
		}
		return resources.getDrawable(id);
	}

	public static float getDimen(Resources resources, String packageName, String name) {
		int id = getIdentifier(resources, packageName, name, "dimen");
		if (id == 0) {
			return 0;
		}
		return resources.getDimension(id);
	}

	public static int getColor(Resources resources, String packageName, String name) {
		int id = getIdentifier(resources, packageName, name, "color");
		if (id == 0) {
			return 0;
		}
		// A missing colour and a fully transparent colour both come back as 0.
		return resources.getColor(id);
	}

	private static int getIdentifier(Resources resources, String packageName, String name, String type) {
		if (resources == null || packageName == null || name == null) {
			return 0;
		}
		// Resources.getIdentifier returns 0 when nothing matches, the same value the null checks
		// return, so callers test a single sentinel.
		return resources.getIdentifier(name, type, packageName);
	}
}
