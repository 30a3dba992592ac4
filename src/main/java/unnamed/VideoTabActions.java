/*
 * Two actions a tab's list exposes: scroll to the top and reload.
 */
package unnamed;

public interface VideoTabActions {
    void scrollToTop();

    void refresh();
}
