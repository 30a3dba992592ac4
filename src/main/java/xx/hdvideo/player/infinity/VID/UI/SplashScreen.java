/*
 * Registers the device with the server once, then opens Vid_Main. When the stored unique key is
 * empty, it shows the splash layout and sends a registerUser request with the device id, model, OS
 * release and app version. RegisterCallback saves the device id as the key only on a success
 * response and then opens the main screen; otherwise it shows a toast and stays. With a key
 * already stored, it goes straight to Vid_Main and finishes.
 */
package xx.hdvideo.player.infinity.VID.UI;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.BaseVideoActivity;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import xx.hdvideo.player.infinity.R;

public class SplashScreen extends BaseVideoActivity {
     /**
      * Set while the request is built and read in RegisterCallback.onSuccess, so the key that is
      * saved is the id that was sent.
      */
     String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (manager.getUniqueKey().equals("")) {
            setContentView(R.layout.activity_splash_screen);
            registerDevice();
        } else {
            Log.d("myUniqueKey", manager.getUniqueKey());
            System.out.println("VideoData......................" + manager.getUniqueKey());
            Intent intent = new Intent(SplashScreen.this, Vid_Main.class);
            startActivity(intent);
            finish();
        }
    }

    private void registerDevice() {
        RequestParams params = buildRegistrationParams();
        Log.d("myParams", params.toString());
        AppUtils.sendRequest("registerUser", params, new RegisterCallback());
    }

    private RequestParams buildRegistrationParams() {
        RequestParams params = new RequestParams();
         deviceId=DeviceInfo.getDeviceId(SplashScreen.this);
        String appVersion = getResources().getString(R.string.app_version);
        String deviceName = Build.MODEL;
        String os = Build.VERSION.RELEASE;
        params.put("UniqueKey", deviceId);
        params.put("DeviceName",deviceName);
        params.put("OS", os);
        params.put("AppVersion", appVersion);
        System.out.println("VideoData......................" + params.toString());
        return params;
    }

    /**
     * Every failure path ends in the same toast with the splash left open, and no retry is made in
     * this class.
     */
    class RegisterCallback extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ErrorLogger.log(throwable);
            showToast("Failed to register device please try again");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // The trimmed body goes through AppUtils.decodeResponse before JSON parsing. A missing
            // "success" field or text that is not JSON throws and lands in the catch below. Only a
            // value equal to true, ignoring case, saves the key.
            String response = responseString.trim();
            if (response.equals("")) {
                showToast("Failed to register device please try again");
            }
            else
            {
                try {
                    String decodedResponse = AppUtils.decodeResponse(response);
                    JSONObject obj = new JSONObject(decodedResponse);
                    String success = obj.getString("success");
                    if (success.equalsIgnoreCase("true")) {
                        manager.setUniqueKey(deviceId);
                        Intent intent = new Intent(SplashScreen.this, Vid_Main.class);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast("Failed to register device please try again");
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    showToast("Failed to register device please try again");
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

}
