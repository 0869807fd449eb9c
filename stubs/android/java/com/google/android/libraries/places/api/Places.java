/* Stand-in for the Google Places SDK's Places (not served in a version with this API): keeps the API key it is
   initialized with; the places service itself is not rebuilt. */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
