// Stand-in for the ads SDK's AdRequest: an empty request.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code the stand-in answers every load with. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
