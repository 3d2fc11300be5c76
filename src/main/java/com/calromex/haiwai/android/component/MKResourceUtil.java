/*
 * Resolves resource IDs from their names at runtime, each lookup scoped to the package name of the
 * given context. Most methods call getIdentifier with a fixed resource type, which yields 0 when
 * no resource of that name and type exists. Styleables are read by reflection, and any failure
 * there also returns 0, so a missing name gives 0 from every method.
 */
package com.calromex.haiwai.android.component;

import android.content.Context;
import android.util.Log;

public class MKResourceUtil {

    /**
     * Logs the package name before the lookup, which the other methods do not.
     */
    public static int getLayout(Context context, String id) {
        Log.i("Res", context.getPackageName());
        return context.getResources().
                getIdentifier(id, "layout", context.getPackageName());

    }

    public static int getString(Context context, String id) {
        return context.getResources().
                getIdentifier(id, "string", context.getPackageName());

    }

    public static int getDrawable(Context context, String id) {
        return context.getResources().
                getIdentifier(id, "drawable", context.getPackageName());

    }

    public static int getStyle(Context context, String id) {
        return context.getResources().
                getIdentifier(id, "style", context.getPackageName());

    }

    public static int getId(Context context, String id) {
        return context.getResources().
                getIdentifier(id, "id", context.getPackageName());

    }

    public static int getColor(Context context, String id) {
        return context.getResources().
                getIdentifier(id, "color", context.getPackageName());

    }

    public static int getAttr(Context context, String id) {
        return context.getResources().
                getIdentifier(id, "attr", context.getPackageName());

    }

    /**
     * Styleables are not in the resource table, so this reads the field of that name from the
     * package's R.styleable class.
     */
    public static int getStyleable(Context context, String id) {
        try {
            // Loads the class through the context's class loader under the app's package name, so
            // the field comes from that package's R. getInt(null) reads it as a static int, and a
            // field of another type throws IllegalArgumentException.
            return Class.forName(context.getPackageName() + ".R$styleable", true, context.getClassLoader())
                    .getField(id).getInt(null);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            // Returns the same 0 that getIdentifier gives for an unknown name, so callers see one
            // not-found value.
            return 0;
        }
    }

    public static int getAnim(Context context, String id) {
        return context.getResources().
                getIdentifier(id, "anim", context.getPackageName());
    }

    public static int getDimen(Context context, String id) {
        return context.getResources().
                getIdentifier(id, "dimen", context.getPackageName());
    }
}
