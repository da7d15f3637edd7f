// Stand-in for ExoPlayer's DefaultBandwidthMeter: nothing is downloaded, so the estimate stays at
// its initial 1 Mbit/s.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultBandwidthMeter {
    private static final long DEFAULT_INITIAL_BITRATE_ESTIMATE = 1_000_000;

    DefaultBandwidthMeter() {
    }

    public long getBitrateEstimate() {
        return DEFAULT_INITIAL_BITRATE_ESTIMATE;
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }
}
