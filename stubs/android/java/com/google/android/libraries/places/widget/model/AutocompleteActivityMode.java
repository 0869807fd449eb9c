/* Stand-in for the Google Places SDK's AutocompleteActivityMode (not served in a version with this API). */
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN
}
