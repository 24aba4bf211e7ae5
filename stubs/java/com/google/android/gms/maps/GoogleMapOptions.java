// Stand-in for Google Maps' GoogleMapOptions: the plain stand-in map looks the same in every mode, so the options are not kept.
package com.google.android.gms.maps;

public class GoogleMapOptions {

    public GoogleMapOptions liteMode(boolean enabled) {
        return this;
    }
}
