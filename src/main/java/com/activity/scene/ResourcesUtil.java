package com.activity.scene;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads resource arrays.
 */
public class ResourcesUtil {

    // The resource ids held by an array resource (e.g. an array of drawables); 0 for an empty item
    public static int[] getArrayResources(Context context, int s32ArrayId) {
        TypedArray typedArray = context.getResources().obtainTypedArray(s32ArrayId);
        int[] arrayIds = new int[typedArray.length()];
        for (int i = 0; i < arrayIds.length; i++) {
            arrayIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
        return arrayIds;
    }
}
