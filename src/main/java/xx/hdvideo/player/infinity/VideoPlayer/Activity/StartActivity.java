/*
 * Entry screen that gates the app on storage read permission. If READ_EXTERNAL_STORAGE is already
 * granted, it opens DashboardActivity and finishes at once; otherwise it asks for the permission
 * with request code 12 and waits. A grant in onRequestPermissionsResult opens the dashboard the
 * same way, while a denial only shows a toast and leaves this screen open. Results for other
 * request codes go to the superclass.
 */
package xx.hdvideo.player.infinity.VideoPlayer.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import unnamed.BaseActivity;
import xx.hdvideo.player.infinity.R;

public class StartActivity extends BaseActivity {
    private Activity activity;
    /**
     * Compared in onRequestPermissionsResult to tell this screen's own request apart from any
     * other.
     */
    private final int permissionRequestCode = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_card);
        this.activity = this;
        // The layout-stable, hide-navigation and fullscreen layout flags let content draw behind
        // the system bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (hasStoragePermission(this)) {
            startActivity(new Intent(this.activity, DashboardActivity.class));
            finish();
            // Returning here keeps the permission request below from being sent after the screen
            // has already moved on.
            return;
        }
        requestPermissions(this, this.permissionRequestCode, "android.permission.READ_EXTERNAL_STORAGE");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 44 is passed back to this activity's caller.
        if (requestCode == 44 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.permissionRequestCode) {

            // An empty result array means the request was cancelled and is treated as a denial.
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this.activity, "Permission to access storage was denied!\n I'm not able to get your images!", Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(this.activity, DashboardActivity.class));
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The support-library check also works below API 23, where permissions are granted at install
     * time and so report as granted.
     */
    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * A target that is not an Activity is silently ignored. An Activity target must also be a
     * BaseActivity, or the cast throws ClassCastException.
     */
    public static void requestPermissions(Object target, int requestCode, String... permissions) {
        if (target instanceof Activity) {
            ActivityCompat.requestPermissions((BaseActivity) target, permissions, requestCode);
        }
    }
}
