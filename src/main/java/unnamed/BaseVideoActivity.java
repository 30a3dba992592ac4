/*
 * Base activity for video screens that shares one CacheManager across instances and listens for
 * status broadcasts while in the foreground. The receiver is registered in onResume and
 * unregistered in onPause, so broadcasts are handled only between those two calls. Each broadcast
 * passes its action code and file name to AppUtils.handleAction. The class also offers action-bar
 * title helpers, a toast helper and a colour lookup.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

public class BaseVideoActivity extends BaseActivity {

    /**
     * Static, so the first activity to reach onCreate creates it and later instances reuse it.
     */
    public static CacheManager manager;
    public String className;

    public BaseVideoActivity() {
        className = this.getClass().getName();

    }

    private BroadcastReceiver receiver = new StatusReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Built from the application context, so the shared instance does not hold on to this
        // activity.
        if (manager == null)
            manager = new CacheManager(getApplicationContext());
    }





    public void setTypefacedTitle(String title) {
        // The span covers the whole title, from index 0 to its length.
        SpannableString s = new SpannableString(title);
        s.setSpan(new TypefaceSpan("RobotoCondensed-Regular.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter statusFilter = new IntentFilter("video.statusapp.whatz2018.VID.UI.VideoDetailsActivity");
        // From API 33 a receiver registered at runtime must say whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, statusFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, statusFilter);
        }


    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void setTitle(CharSequence title) {

        // Sends the title to the support action bar instead of the default window title.
        getSupportActionBar().setTitle(title);
    }

    public void showToast(String text)
    {


        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();

    }



    /**
     * Returns the color for the given resource id.
     *
     * @param resId
     * @return an int represents the color
     */
    protected int getThemeColor(int resId) {
        return ContextCompat.getColor(getApplicationContext(), resId);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("myReceiver", "myreceivercalled");


            // A missing action extra defaults to 0, and file_name is null when absent; both are
            // passed on unchanged.
            int action = intent.getIntExtra("action", 0);
            String fileName = intent.getStringExtra("file_name");
            AppUtils.handleAction(BaseVideoActivity.this, action, fileName);

        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that was never
        // registered throws, so the two calls must stay balanced.
        unregisterReceiver(receiver);
    }
}
