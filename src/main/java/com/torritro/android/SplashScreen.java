/*
 * Shows a splash layout, then opens MasterMenu after AppUtils.SPLASH_TIME_OUT. On creation it sets
 * up crash reporting with the stored user's identity and sends an analytics screen view. When a
 * user id is stored, it also queues a background request that refreshes the stored user record. It
 * then clears the cart, location, pin code, wallet charge and coupon values kept by Helpers. One
 * Handler holds the delayed start: onCreate, onRestart and onResume re-arm it and onPause cancels
 * it, so the menu opens only after the splash has stayed in the foreground for the full delay.
 */
package com.torritro.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.helpers.sqlite.NotificationsHelper;
import com.torritro.android.utils.AppUtils;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends FragmentActivity {
    private static final String TAG = SplashScreen.class.getSimpleName();
    /**
     * Analytics tracker taken from App in initializeViews; it stays null until that runs.
     */
    private Tracker mTracker;
    /**
     * Created along with the activity, so its delayed runnable runs on the thread that built the
     * activity; initializeHandler and onPause share it.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate(final Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        // Fabric starts the Crashlytics kit first, so the user fields logUser sets next go to an
        // initialized kit.
        Fabric.with(this, new Crashlytics());
        logUser();
        setContentView(R.layout.splash_screen);
        initializeViews();
        // Startup cleanup runs before the timer is armed, so the stored session values are already
        // reset when MasterMenu opens.
        initializeStartUp();
        initializeHandler();

        // The flag is set on the first start; later starts find it true and skip this step.
        if (!Helpers.getShortCutStatus()) {
            Helpers.updateShortCutStatus(true);
        }
    }

    /**
     * Attaches the stored user's id, email and full name to crash reports, and only when a user id
     * is stored. Stored user JSON that is malformed or lacks one of the keys makes getString throw
     * JSONException; the exception is printed and the reports carry no user fields.
     */
    private void logUser() {
        String userId = Helpers.getUserId();
        if(userId != null) {
            try {
                JSONObject jsonObject = new JSONObject(Helpers.getUserInformation());
                // An empty stored object "{}" skips the identity step without an error.
                if(jsonObject.length() != 0) {
                    String firstName = jsonObject.getString(AppUtils.customers_firstname);
                    String lastName = jsonObject.getString(AppUtils.customers_lastname);
                    jsonObject.getString(AppUtils.customer_mobile);
                    String email = jsonObject.getString(AppUtils.customers_email_address);
                    Crashlytics.setUserIdentifier(Helpers.getUserId());
                    Crashlytics.setUserEmail(email);
                    // The name is the first and last name joined by one space.
                    Crashlytics.setUserName(firstName + " " + lastName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        initializeHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeHandler();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending callback and message, so no MasterMenu start fires
        // while the activity is paused.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Broadcasts a launcher uninstall request and then an install request for a home-screen
     * shortcut named after the app and pointing at SplashScreen. The "duplicate" extra set to
     * false asks the launcher not to add a second shortcut with the same name.
     */
    public void createShortCut() {
        Intent removeShortCutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        sendBroadcast(removeShortCutIntent);
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutintent.putExtra("duplicate", false);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                this.getString(R.string.app_name));
        Parcelable icon = Intent.ShortcutIconResource.fromContext(
                getApplicationContext(), R.drawable.ic_launcher);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        shortcutintent
                .putExtra(
                        Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(getApplicationContext(), SplashScreen.class));
        sendBroadcast(shortcutintent);
    }

    /**
     * Opens the system uninstall screen for "com.android.app" only when Helpers reports that
     * package as installed; the user confirms the removal there.
     */
    private void removeApk() {
        String packageName = "com.android.app";
        boolean isPackageExisted = Helpers.isPackageExisted(packageName);
        if (isPackageExisted) {
            Uri packageURI = Uri.parse("package:com.android.app");
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            startActivity(uninstallIntent);
        }
    }

    /**
     * The cast needs the application class to be App; one screen-view hit is sent for each
     * onCreate.
     */
    private void initializeViews() {
        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Splash Screen.");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The request is a GET, because the body argument is null. The rand parameter carries the
     * current time in milliseconds, so each URL differs and no cache serves an old reply. Errors
     * are only logged.
     */
    private void initializeStartUp() {
        if (Helpers.getUserId() != null) {
            String url = "https://api.shop.example/v1/customer/" + Helpers.getUserId() + "?rand=" + Helpers.getCurrentDateMilliseconds();
            JsonObjectRequest request = new JsonObjectRequest
                    (url, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // The whole reply is stored as a string, replacing the user
                            // information that logUser reads on the next start.
                            Helpers.updateAndStoreUser(jsonObject.toString());
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.v(TAG, "response " + volleyError);
                }
            });
            App.getInstance().getRequestQueue().add(request);
        }
        NotificationsHelper mNotificationsHelper = NotificationsHelper.getInstance(SplashScreen.this);
        // Opening a writable database here creates or upgrades the notifications schema at startup
        // rather than on first use.
        mNotificationsHelper.getWritableDatabase();
        // Each app start begins with geocoding marked as not done and with no cart, location, pin
        // code, wallet charge or coupon flag left from the previous session.
        Helpers.updateInitializationGeoCode(false);
        Helpers.removeCartItems();
        Helpers.removeLatitude();
        Helpers.removeLongitude();
        Helpers.removeCity();
        Helpers.removeUserLocation();
        Helpers.removeUserPinCode();
        Helpers.removeWalletCharge();
        Helpers.removeCouponStatusFlag();
    }

    private void initializeHandler() {
        // onCreate, onRestart and onResume all call this: the pending timer is replaced, so one
        // MasterMenu start is queued, and onPause cancels it.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {

            /**
             * Showing splash screen with a timer.
             */
            @Override
            public void run() {
                // This method will be executed once the timer is over
                Intent i = new Intent(SplashScreen.this, MasterMenu.class);
                startActivity(i);
            }
        }, AppUtils.SPLASH_TIME_OUT);
    }

}
