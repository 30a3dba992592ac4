package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for exomedia's OnErrorListener (the library is not served in a usable version): told
 * when the VideoView cannot play its source; true means the error was handled.
 */
public interface OnErrorListener {
    boolean onError(Exception e);
}
