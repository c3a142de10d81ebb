// Stand-in for Google Mobile Ads' AdRequest: an empty request object made through its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    /** Error code reported when the ad server has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
