// Stand-in for Google Maps (com.google.android.gms.maps.GoogleMap). Nothing is drawn: the map keeps
// its markers and camera position, and a tap on the map view reports the camera's target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> m_listMarker = new ArrayList<>();
    private OnMapClickListener m_mapClickListener;
    private LatLng m_cameraTarget = new LatLng(0, 0);
    private float m_fZoom;

    GoogleMap() {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        m_mapClickListener = listener;
    }

    public void clear() {
        m_listMarker.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        m_listMarker.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        m_cameraTarget = update.m_target;
        m_fZoom = update.m_fZoom;
    }

    void onViewClick() {
        if (m_mapClickListener != null) {
            m_mapClickListener.onMapClick(m_cameraTarget);
        }
    }
}
