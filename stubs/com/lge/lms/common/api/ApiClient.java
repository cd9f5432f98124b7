// Stand-in for the TV SDK (com.lge.lms.*), which no registry serves: a client of the simulated TVs
// in com.lge.lms.things.SimulatedTvs. Its callbacks come on the SDK's callback thread.
package com.lge.lms.common.api;

import android.content.Context;

import com.lge.lms.common.ConnectionResult;
import com.lge.lms.things.SimulatedTvs;

import java.util.Locale;
import java.util.UUID;

public class ApiClient {
    /** 0 off, 1 suspended, 2 connecting, 3 connected, 4 failed. */
    private int mStatus;
    private final String mId = UUID.randomUUID().toString();
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailListener mFailListener;
    private Locale mLocale;

    private ApiClient(Builder builder) {
        mCallbacks = builder.mCallbacks;
        mFailListener = builder.mFailListener;
        mLocale = builder.mLocale;
    }

    public String getId() {
        return mId;
    }

    public int getClientStatus() {
        return mStatus;
    }

    public boolean isConnected() {
        return mStatus == 3;
    }

    public void setUserLanguage(Locale locale) {
        mLocale = locale;
    }

    public void connect() {
        if (mStatus == 2 || mStatus == 3) {
            return;
        }
        mStatus = 2;
        SimulatedTvs.get().post(() -> {
            try {
                SimulatedTvs.get().load();
            } catch (RuntimeException e) {
                mStatus = 4;
                mFailListener.onConnectionFailed(this, new ConnectionResult(8));
                return;
            }
            mStatus = 3;
            mCallbacks.onConnected(this);
        });
    }

    public void disconnect() {
        if (mStatus == 0) {
            return;
        }
        mStatus = 0;
        SimulatedTvs.get().post(() -> mCallbacks.onDisconnected(this));
    }

    public interface ConnectionCallbacks {
        void onConnected(ApiClient apiClient);

        void onConnectionSuspended(ApiClient apiClient, int cause);

        void onDisconnected(ApiClient apiClient);
    }

    public interface OnConnectionFailListener {
        void onConnectionFailed(ApiClient apiClient, ConnectionResult result);
    }

    public static class Builder {
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailListener mFailListener;
        private Locale mLocale = Locale.getDefault();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailListener failListener) {
            mCallbacks = callbacks;
            mFailListener = failListener;
        }

        /**
         * The API and its options are ignored in this stub, so a client built without any addApi
         * call still reaches every simulated TV feature; the real builder records the APIs it is
         * given.
         */
        public Builder addApi(Object api, Object options) {
            return this;
        }

        public Builder setUserLanguage(Locale locale) {
            mLocale = locale;
            return this;
        }

        public ApiClient build() {
            return new ApiClient(this);
        }
    }
}
