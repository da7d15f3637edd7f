// Stand-in for ExoPlayer's ExoPlayer interface.
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
}
