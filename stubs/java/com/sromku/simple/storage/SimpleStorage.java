/*
 * Stand-in for the SimpleStorage library (com.sromku.simple.storage), which no registry serves:
 * hands out the app's internal storage, its files folder.
 */
package com.sromku.simple.storage;

import android.content.Context;

public class SimpleStorage {

    public static Storage getInternalStorage(Context context) {
        return new Storage(context.getFilesDir());
    }
}
