/*
 * Looks up resource ids by name and type through Resources.getIdentifier in the context's own
 * package, replacing a null context with SWApplication.context. The typed getters differ only in
 * the type string they pass. The two string readers resolve an id first and then load its value.
 */
package com.alrerix.xiaomi.activation;

import android.content.Context;

import com.alrerix.clogic.out.SWApplication;

/** 资源工具类 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}
	
	public static int getAnimatorId(Context context, String name) {
		return getIdentifier(context, name, "animator");
	}

	private static int getIdentifier(Context context, String resName, String resType) {
		if (context == null) {
			context = SWApplication.context;
		}
		// getIdentifier returns 0 when no resource of that name and type exists, so callers must
		// check for 0.
		return context.getResources().getIdentifier(resName, resType, context.getPackageName());
	}


	public static int getStringResId(Context context, String name) {
		if (context == null) {
			context = SWApplication.context;
		}
		return getIdentifierOfType(context, "string", name);
	}
	
	public static int getColorId(Context context, String name) {
        return getIdentifierOfType(context, "color", name);
    }
	
	private static int getIdentifierOfType(Context context, String type, String resName) {
		if (context == null) {
			context = SWApplication.context;
		}
		return context.getResources().getIdentifier(resName, type, context.getPackageName());
	}

    public static String getStringByName(Context context, String resName) {
        if (context == null) {
            context = SWApplication.context;
        }
        int stringId = getStringResId(context, resName);
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        return context.getResources().getString(stringId);
    }
    
    public static String getStringByColorName(Context context, String resName) {
        if (context == null) {
            context = SWApplication.context;
        }
        // Resolves the name as a color resource, then reads that id through getString.
        int stringId = getColorId(context, resName);
        return context.getResources().getString(stringId);
    }
    

	
}
