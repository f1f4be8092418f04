/*
 * Defines a callback that receives a GoogleApiClient builder for configuration.
 */
package com.veldevik.google;

import com.google.android.gms.common.api.GoogleApiClient;

public interface PerpleBuildGoogleApiClient {
    void onBuild(GoogleApiClient.Builder builder);
}
