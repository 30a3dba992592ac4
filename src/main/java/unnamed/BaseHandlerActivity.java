/*
 * Activity base that gives each subclass a Handler and its own runtime class name.
 */
package unnamed;

import android.os.Handler;

public class BaseHandlerActivity extends BaseActivity {

    public Handler handler = null;
    public String className;


    public BaseHandlerActivity() {
        handler = new Handler();
        className = this.getClass().getName();


    }
}
