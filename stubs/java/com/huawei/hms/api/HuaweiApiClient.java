package com.huawei.hms.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Huawei Mobile Services' client (not served by any registry). connect() succeeds at
 * once and calls every ConnectionCallbacks.onConnected; the pay service behind it is a billing
 * stand-in (see HuaweiPay).
 */
public abstract class HuaweiApiClient {
    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks cb) {
            callbacks.add(cb);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public HuaweiApiClient build() {
            return new StandInClient(context, apis, callbacks, failedListeners);
        }
    }

    private static final class StandInClient extends HuaweiApiClient {
        private final Context context;
        private final List<Api<?>> apis;
        private final List<ConnectionCallbacks> callbacks;
        private final List<OnConnectionFailedListener> failedListeners;
        private boolean connected;

        StandInClient(Context context, List<Api<?>> apis, List<ConnectionCallbacks> callbacks,
                List<OnConnectionFailedListener> failedListeners) {
            this.context = context;
            this.apis = apis;
            this.callbacks = callbacks;
            this.failedListeners = failedListeners;
        }

        @Override
        public void connect() {
            if (context == null || apis.isEmpty()) {
                for (OnConnectionFailedListener l : failedListeners) {
                    l.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
                return;
            }
            connected = true;
            for (ConnectionCallbacks cb : callbacks) {
                cb.onConnected();
            }
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }
    }
}
