// Stand-in for Google Maps (com.google.android.gms.maps.model.MarkerOptions).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng m_position;

    public MarkerOptions position(LatLng position) {
        m_position = position;
        return this;
    }

    public LatLng getPosition() {
        return m_position;
    }
}
