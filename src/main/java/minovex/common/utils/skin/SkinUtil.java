/*
 * Loads drawables, dimensions and colors from a separately installed skin package by creating a
 * Context for that package and passing its Resources and package name to ResourceLoadUtil. The
 * current skin name and per-package activation flags are stored in the private SharedPreferences
 * file "skin": the name under "currentSkin", each flag under its package name. Launching and
 * activation checks go through isInstalled, which returns false for every input here, so
 * startIfInstalled and isSkinActived both return false.
 */
package minovex.common.utils.skin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 加载插件化的皮肤
 */
public class SkinUtil {

	// 标志皮肤是否安装成功
	public static boolean isInstalled(Context context, String skinPkg) {
	    return false;
	}

	/**
	 * 打开皮肤apk
	 */
	public static boolean startIfInstalled(Context context, String skinPkg) {
		// Delegates with a null Bundle, so the launch intent gets no extras.
		return startIfInstalled(context, skinPkg, null);
	}

	/**
	 * 打开皮肤apk
	 */
	public static boolean startIfInstalled(Context context, String skinPkg, Bundle paramsBundle) {
		if (isInstalled(context, skinPkg)) {
			try {
				// Any exception thrown while building or starting the launch intent is caught
				// below, and the method then reports false.
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(skinPkg);
				if (paramsBundle != null) {
					intent.putExtras(paramsBundle);
				}
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return false;
	}

	/**
	 * 设置当前正在使用的皮肤
	 */
	public synchronized static void setCurrentSkin(Context context, String skinPkg) {
		// Null, empty and whitespace-only names are ignored and the stored skin is kept; for
		// example "  " trims to length 0 and is skipped.
		if (skinPkg != null && skinPkg.trim().length() > 0) {
			// 把当前使用的皮肤保存
			SharedPreferences sharePreferences = context.getSharedPreferences("skin", Context.MODE_PRIVATE);
			// commit() writes synchronously, and both accessors are synchronized on the class, so
			// a following getCurrentSkin sees the new value.
			sharePreferences.edit().putString("currentSkin", skinPkg).commit();
		}
	}

	/**
	 * 得到当前使用的皮肤
	 */
	public synchronized static String getCurrentSkin(Context context) {
		// 取出当前皮肤
		SharedPreferences sharePreferences = context.getSharedPreferences("skin", Context.MODE_PRIVATE);
		// Null until a skin has been stored.
		return sharePreferences.getString("currentSkin", null);
	}

	public static Drawable getDrawableFromSkin(Context context, String skinPackageName, String skinDrawableName) {
		// If the package context cannot be created, getResources returns null and that null goes
		// straight to ResourceLoadUtil.
		Resources skinResources = getResources(context, skinPackageName);
		return ResourceLoadUtil.getDrawable(skinResources, skinPackageName, skinDrawableName);
	}

	public static float getDimenFromSkin(Context context, String skinPackageName, String skinDimenName) {
		Resources skinResources = getResources(context, skinPackageName);
		return ResourceLoadUtil.getDimen(skinResources, skinPackageName, skinDimenName);
	}

	public static int getColorFromSkin(Context context, String skinPackageName, String skinColorName) {
		Resources skinResources = getResources(context, skinPackageName);
		return ResourceLoadUtil.getColor(skinResources, skinPackageName, skinColorName);
	}

	/**
	 * 得到副包资源Resources
	 */
	private static Resources getResources(Context context, String skinPackageName) {
		// Stays null when createPackageContext throws, for example for a package name not on the
		// device.
		Resources resources = null;
		try {
			Context skinContext = context
					.createPackageContext(skinPackageName, Context.CONTEXT_IGNORE_SECURITY);
			resources = skinContext.getResources();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return resources;
	}

	public static boolean isSkinActived(Context context, String skinPackageName) {
		// A blank name short-circuits before isInstalled is called.
		if ((skinPackageName != null && skinPackageName.trim().length() > 0) && isInstalled(context, skinPackageName)) {
			// Activation flags share the "skin" file and are keyed by package name. A missing flag
			// means inactive.
			SharedPreferences sharePreferences = context.getSharedPreferences("skin", Context.MODE_PRIVATE);
			return sharePreferences.getBoolean(skinPackageName, false);
		} else {
			return false;
		}
	}

}
