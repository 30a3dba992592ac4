package com.devbrackets.android.exomedia.core.video.scale;

/**
 * Stand-in for exomedia's ScaleType (the library is not served in a usable version): how the video
 * is fitted into the VideoView. Only the value the app uses.
 */
public enum ScaleType {
    FIT_CENTER
}
