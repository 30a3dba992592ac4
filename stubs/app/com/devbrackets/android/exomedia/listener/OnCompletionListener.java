package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for exomedia's OnCompletionListener (the library is not served in a usable version):
 * told when the VideoView has played its source to the end.
 */
public interface OnCompletionListener {
    void onCompletion();
}
