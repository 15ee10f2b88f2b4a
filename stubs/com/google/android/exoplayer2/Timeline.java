// Stand-in for ExoPlayer (not served by the registries here): plays nothing.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
