package unnamed;

/**
 * Gives each subclass activity its own AlertDialogManager, created in the constructor.
 */
public class DialogBaseActivity extends BaseActivity {

    public AlertDialogManager dialogManager;

    public DialogBaseActivity() {
        super();
        this.dialogManager = new AlertDialogManager();
    }

    /**
     * This compiles only because BaseActivity is an ActivityHost; it returns the activity itself,
     * not a wrapper.
     */
    public ActivityHost asHost() {
        return this;
    }
}
