// Stand-in for Google Play services (com.google.android.gms.location.LocationRequest): how often and
// after how much movement location updates come.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long m_s64IntervalMs = 3600000L;
    private float m_fSmallestDisplacement;
    private int m_s32Priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long s64Ms) {
        m_s64IntervalMs = s64Ms;
        return this;
    }

    /**
     * The phone's providers have no separate fastest rate, so this is not kept.
     */
    public LocationRequest setFastestInterval(long s64Ms) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float fMeters) {
        m_fSmallestDisplacement = fMeters;
        return this;
    }

    public LocationRequest setPriority(int s32Priority) {
        m_s32Priority = s32Priority;
        return this;
    }

    public long getInterval() {
        return m_s64IntervalMs;
    }

    public float getSmallestDisplacement() {
        return m_fSmallestDisplacement;
    }

    public int getPriority() {
        return m_s32Priority;
    }
}
