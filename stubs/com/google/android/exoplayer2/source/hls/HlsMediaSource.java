// Stand-in for ExoPlayer (not served by the registries here): plays nothing. Holds the context the HLS
// data source's cipher reads the device id from; the host sets it.
package com.google.android.exoplayer2.source.hls;

import android.content.Context;

public final class HlsMediaSource {
    public static Context context;
}
