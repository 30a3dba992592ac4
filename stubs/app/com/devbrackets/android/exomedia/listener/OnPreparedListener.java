package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for exomedia's OnPreparedListener (the library is not served in a usable version):
 * told once the VideoView has prepared its source.
 */
public interface OnPreparedListener {
    void onPrepared();
}
