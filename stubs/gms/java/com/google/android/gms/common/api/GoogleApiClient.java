// Stand-in for Google Play services' GoogleApiClient: the builder keeps its arguments.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    Context context;
    FragmentActivity activity;
    OnConnectionFailedListener listener;
    String api;
    GoogleSignInOptions options;

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
            client.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            client.activity = activity;
            client.listener = listener;
            return this;
        }

        public Builder addApi(String api, GoogleSignInOptions options) {
            client.api = api;
            client.options = options;
            return this;
        }

        /**
         * This returns only the stored arguments: unlike the library's client, nothing ever
         * connects and the failure listener is never called.
         */
        public GoogleApiClient build() {
            return client;
        }
    }
}
