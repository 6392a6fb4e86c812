// Stand-in for Google Play services (com.google.android.gms.location.LocationAvailability).
package com.google.android.gms.location;

public final class LocationAvailability {
    private final boolean m_bIsAvailable;

    LocationAvailability(boolean bIsAvailable) {
        m_bIsAvailable = bIsAvailable;
    }

    public boolean isLocationAvailable() {
        return m_bIsAvailable;
    }
}
