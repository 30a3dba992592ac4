package xx.hdvideo.player.infinity.VideoPlayer.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import unnamed.BaseActivity;
import xx.hdvideo.player.infinity.R;

public class StartActivity extends BaseActivity {
    private Activity activity;
    private final int permissionRequestCode = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.start_card);
        this.activity = this;
        // 1792 combines the layout-stable, hide-navigation and fullscreen layout flags, so content
        // draws behind the system bars.
        getWindow().getDecorView().setSystemUiVisibility(1792);
        // With the permission already granted the start screen is skipped and the dashboard opens
        // at once.
        if (hasStoragePermission(this)) {
            startActivity(new Intent(this.activity, DashboardActivity.class));
            finish();
            return;
        }
        requestPermissions(this, this.permissionRequestCode, "android.permission.READ_EXTERNAL_STORAGE");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK; only an OK result for request 44 is passed back to this activity's
        // caller.
        if (requestCode == 44 && resultCode == -1) {
            setResult(-1, data);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.permissionRequestCode) {

            // An empty result array means the request was cancelled and is treated as a denial; 0
            // is PERMISSION_GRANTED.
            if (!(grantResults.length > 0 && grantResults[0] == 0)) {
                // On denial the activity stays open with no further prompt.
                Toast.makeText(this.activity, "Permission to access storage was denied!\n I'm not able to get your images!", 1).show();
            } else {
                startActivity(new Intent(this.activity, DashboardActivity.class));
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == 0;
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * Targets that are not Activities are ignored silently, and an Activity that is not a
     * BaseActivity fails on the cast.
     */
    public static void requestPermissions(Object target, int requestCode, String... permissions) {
        if (target instanceof Activity) {
            ActivityCompat.requestPermissions((BaseActivity) target, permissions, requestCode);
        }
    }
}
