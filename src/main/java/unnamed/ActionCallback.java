/*
 * Callback for a choice that ends in either a selected id or a dismissal.
 */
package unnamed;

public interface ActionCallback {
    void onDismiss();

    void onSelect(int id);

}
