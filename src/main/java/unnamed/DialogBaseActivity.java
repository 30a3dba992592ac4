package unnamed;

import android.support.v7.app.AppCompatActivity;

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
     * This compiles because BaseActivity is an AppCompatActivity; it returns the activity itself,
     * not a wrapper.
     */
    public AppCompatActivity asHost() {
        return this;
    }
}
