/*
 * Returns the private SharedPreferences file named "PhotoSlideshow" from the application context,
 * so all callers share one store.
 */
package com.renvomex.photoslideshow.CommonData;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file.
 */
public class PreferenceManager {

    public static SharedPreferences sharedPreferences() {
        return AppController.getContext().getSharedPreferences("PhotoSlideshow", Context.MODE_PRIVATE);
    }
}
