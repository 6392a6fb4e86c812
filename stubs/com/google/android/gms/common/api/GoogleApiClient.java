// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient). There is no
// Play services process here: connect() succeeds at once and the callbacks come on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context m_context;
        private final List<ConnectionCallbacks> m_listCallbacks = new ArrayList<>();

        public Builder(Context context) {
            m_context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            m_listCallbacks.add(callbacks);
            return this;
        }

        /**
         * Connecting never fails here, so the listener is not kept.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Every API is served by this stand-in, so nothing is recorded.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(m_context, m_listCallbacks);
        }
    }

    private final Context m_context;
    private final List<ConnectionCallbacks> m_listCallbacks;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private boolean m_bIsConnected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> listCallbacks) {
        m_context = context.getApplicationContext();
        m_listCallbacks = listCallbacks;
    }

    public Context getContext() {
        return m_context;
    }

    public void connect() {
        if (m_bIsConnected) {
            return;
        }
        m_bIsConnected = true;
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callbacks : m_listCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        m_bIsConnected = false;
    }

    public boolean isConnected() {
        return m_bIsConnected;
    }
}
