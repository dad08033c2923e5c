// Stand-in for the ads service's AdRequest: no registry here serves the ads package, and an ad
// service is not rebuilt. It carries nothing; only the members that MemoryActivity calls.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
