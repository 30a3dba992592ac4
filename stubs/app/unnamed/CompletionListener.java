package unnamed;

/**
 * Stand-in for exomedia's OnCompletionListener (the library is not served in a usable version):
 * told when the VideoView has played its source to the end.
 */
public interface CompletionListener {
    void onCompletion();
}
