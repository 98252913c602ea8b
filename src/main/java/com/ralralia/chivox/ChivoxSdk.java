package com.ralralia.chivox;

import android.content.Context;

/**
 * Holds the application context the evaluation engine works with; the app hands it over at start.
 */
public class ChivoxSdk {
    private static final ChivoxSdk chivoxSdk = new ChivoxSdk();
    private Context context;

    public static ChivoxSdk getChivoxSdk() {
        return chivoxSdk;
    }

    public void init(Context context) {
        // The application context is kept, so a passed activity is not held by this singleton.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
