/*
 * Drives MainActivity under Robolectric: the launch URL and user agent, the Bluetooth check on
 * resume, the bridge commands the page sends through the JavaScript interface named Android, link
 * handling, back navigation and the file chooser. launch builds the activity from the launcher
 * intent and finds its WebView. bridge calls nativeBridge on the registered interface object
 * directly. What the page would receive is read back as the last URL loaded, a javascript: call to
 * the callback name given with the command.
 */
package com.lormenix.laravelvue_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormenix.laravelvue_android.util.PrefUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Removing the token means each test starts logged out unless it saves one itself.
        PrefUtil.getInstance(app).remove(Const.INSTANCE.getPREF_KEY_LOGIN_TOKEN());
    }

    private void launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume, so the resume-time checks
        // have run by the time launch returns.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
    }

    /** What the page's Android.nativeBridge(cmd, data, callback) reaches. */
    private void bridge(String cmd, String data, String callback) throws Exception {
        ((MainActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android"))
                .nativeBridge(cmd, data, callback);
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void startLoadsTheSiteWithTheSavedTokenInTheUserAgent() {
        // A token saved before launch ends up at the end of the user agent, between token: and
        // :end:.
        PrefUtil.getInstance(app).put(Const.INSTANCE.getPREF_KEY_LOGIN_TOKEN(), "tok123");
        launch();
        assertEquals("http://hybrid-host.example/login/", lastUrl());
        String userAgent = webView.getSettings().getUserAgentString();
        assertTrue(userAgent, userAgent.contains(",os:android,version:1,device_uuid:"));
        assertTrue(userAgent, userAgent.endsWith(",token:tok123:end:"));
    }

    @Test
    public void resumeStartsTrackingWhenAllowedAndAsksForBluetoothWhenOff() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // With Bluetooth off, resume asks for ACTION_REQUEST_ENABLE and does not start tracking.
        // After that request is cancelled, a pause and resume does not ask again.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        launch();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        assertNull("a declined request is not asked again", shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A fresh launch with Bluetooth on starts TrackingService from the activity.
        launch();
        assertEquals(TrackingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loginTokenIsSavedAndRemoved() throws Exception {
        launch();
        bridge("saveLoginToken", "abc", null);
        // saveLoginToken stores the data string under the login token key, and removeLoginToken
        // deletes it, so getString returns null.
        assertEquals("abc", PrefUtil.getInstance(app).getString(Const.INSTANCE.getPREF_KEY_LOGIN_TOKEN()));
        bridge("removeLoginToken", null, null);
        assertNull(PrefUtil.getInstance(app).getString(Const.INSTANCE.getPREF_KEY_LOGIN_TOKEN()));
    }

    @Test
    public void prefDataIsSetReadBackQuotedAndRemoved() throws Exception {
        launch();
        // The stored value is say "hi" with inner quotes. The callback gets it as a quoted string
        // with those quotes backslash-escaped, and a removed key comes back as an empty string.
        bridge("setPrefData", "{\"key\":\"k\",\"value\":\"say \\\"hi\\\"\"}", null);
        bridge("getPrefData", "k", "cb");
        assertEquals("javascript:cb(\"say \\\"hi\\\"\");", lastUrl());
        bridge("removePrefData", "k", null);
        bridge("getPrefData", "k", "cb");
        assertEquals("javascript:cb(\"\");", lastUrl());
    }

    @Test
    public void statusBarColourKeepsTwoAlphaDigits() throws Exception {
        launch();
        // The colour is six hex digits and the opacity is a fraction turned into the alpha byte.
        // An opacity of 0 gives 00, and 0.5 gives 0x7f, which matches 0.5 × 255 = 127.5 cut to
        // 127. A missing opacity gives ff.
        bridge("statusBarChange", "{\"color\":\"000000\",\"opacity\":\"0\"}", null);
        assertEquals(0x00000000, activity.getWindow().getStatusBarColor());
        bridge("statusBarChange", "{\"color\":\"3366ff\",\"opacity\":\"0.5\"}", null);
        assertEquals(0x7f3366ff, activity.getWindow().getStatusBarColor());
        bridge("statusBarChange", "{\"color\":\"3366ff\"}", null);
        assertEquals(0xff3366ff, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void hideIntroFadesTheCoverOut() throws Exception {
        launch();
        View intro = activity.findViewById(R.id.lay_intro);
        assertEquals(View.VISIBLE, intro.getVisibility());
        bridge("hideIntro", null, null);
        // Half a second of main-looper time must be enough for the fade to finish and for the
        // cover to be set GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, intro.getAlpha(), 0f);
        assertEquals(View.GONE, intro.getVisibility());
    }

    @Test
    public void progressIsShownAndHiddenWhateverTheCase() throws Exception {
        launch();
        View progress = activity.findViewById(R.id.progress_layout);
        assertEquals(View.GONE, progress.getVisibility());
        bridge("showProgress", null, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The upper-case command still hides the progress layout, so command names match
        // regardless of case.
        bridge("HIDEPROGRESS", null, null);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void appVersionComesFromTheManifest() throws Exception {
        launch();
        bridge("getAppVersion", null, "v");
        // Both version fields reach the callback as strings.
        assertEquals("javascript:v({\"versionName\":\"1.0\",\"versionCode\":\"1\"});", lastUrl());
    }

    @Test
    public void goUpdatePageOpensThisAppInTheStore() throws Exception {
        launch();
        bridge("goUpdatePage", null, null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store address is built from the application's package name.
        assertEquals("market://details?id=com.lormenix.laravelvue_android", intent.getDataString());
    }

    @Test
    public void exitAppFinishesTheActivity() throws Exception {
        launch();
        bridge("exitApp", null, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareCenterUrlSharesTheCenterOrTheProgram() throws Exception {
        launch();
        bridge("shareCenterUrl", "{\"infoType\":\"center\",\"infoText\":\"Gym\",\"infoId\":\"7\"}", null);
        // The started activity is a chooser, and the ACTION_SEND intent it wraps is read from
        // EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with a fixed heading that holds infoText, followed by the web link.
        // infoType center leads to the center main path with center_id, and program leads to the
        // detail path with programs_id.
        assertTrue(text, text.startsWith("[LaravelVue] Gym 정보보기 \n" + Const.INSTANCE.getHYBRID_WEB_LINK()));
        assertTrue(text, text.endsWith("/center/main?center_id=7"));

        bridge("shareCenterUrl", "{\"infoType\":\"program\",\"infoText\":\"Yoga\",\"infoId\":\"9\"}", null);
        shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/center/detail?programs_id=9"));
    }

    @Test
    public void lastLocationFallsBackToTheDefaultPoint() throws Exception {
        launch();
        bridge("locationlast", null, "loc");
        // Without a last known location the callback gets a fixed default point. Once the network
        // provider has a location, its values are sent instead, longitude first, as strings.
        assertEquals("javascript:loc({\"longitude\":\"127.1052133\",\"latitude\":\"37.3595316\"});", lastUrl());

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(1.5, 2.5));
        bridge("locationlast", null, "loc");
        assertEquals("javascript:loc({\"longitude\":\"2.5\",\"latitude\":\"1.5\"});", lastUrl());
    }

    @Test
    public void locationUpdatesReachTheCallbackUntilStopped() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        bridge("locationstart", null, "onLoc");
        shadowOf(manager).simulateLocation(location(3.0, 4.0));
        // Location updates are delivered on the main looper, so it is idled before the last URL is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onLoc({\"longitude\":\"4.0\",\"latitude\":\"3.0\"});", lastUrl());

        bridge("locationstop", null, "onLoc");
        shadowOf(manager).simulateLocation(location(5.0, 6.0));
        shadowOf(Looper.getMainLooper()).idle();
        // After locationstop a new location leaves the last URL unchanged.
        assertEquals("javascript:onLoc({\"longitude\":\"4.0\",\"latitude\":\"3.0\"});", lastUrl());

        bridge("locationstart", null, "onLoc");
        controller.pause().stop().destroy();
        // Starting updates and then destroying the activity leaves no location listener
        // registered.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void phoneAndMailLinksLeaveTheWebViewAndBackGoesBackInThePage() {
        launch();
        // Launch may already have started activities, such as the Bluetooth request, so clearing
        // them lets each link check read only its own intent.
        shadowOf(activity).clearNextStartedActivities();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // tel: opens the dialer and mailto: opens a send-to intent, both outside the WebView,
        // while an http URL returns false and loads in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0212345678"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://hybrid-host.example/center/main"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. The client still returns true, so a missing dialer does not
        // escape as an error.
        shadowOf(app).checkActivities(true);
        assertTrue("no dialer installed", client.shouldOverrideUrlLoading(webView, "tel:0212345678"));

        shadowOf(webView).setCanGoBack(true);
        // When the WebView can go back, back is handed to the page's backRouter function and the
        // activity stays open; otherwise back finishes the activity.
        activity.onBackPressed();
        assertEquals("javascript:backRouter()", lastUrl());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The platform part that a phone's WebView provider gives: the picked item's Uri, when there is one. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // RESULT_OK without data also yields null here, so the camera-photo case in the test
            // is decided by the activity itself.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                    ? new Uri[] {data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void pickedFileOrCameraPhotoReachesThePageAndACancelGivesNone() {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.PickActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        launch();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> page = received::add;
        Uri picked = Uri.parse("content://media/external/images/1");

        // Each onShowFileChooser call returns true and starts one chooser, and the page callback
        // is called once per chooser.
        assertTrue(chrome.onShowFileChooser(webView, page, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, received.get(0));

        assertTrue(chrome.onShowFileChooser(webView, page, null));
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_OK without data is treated as a camera shot. The page gets the activity's output
        // file Uri, which is a content Uri, and an Exercise directory exists on external storage.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        Uri photo = activity.getOutputFileUri();
        assertArrayEquals(new Uri[] {photo}, received.get(1));
        assertEquals("content", photo.getScheme());
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Exercise").isDirectory());

        assertTrue(chrome.onShowFileChooser(webView, page, null));
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // A cancel still calls the page back, with null, so three choosers give exactly three
        // callbacks.
        assertNull(received.get(2));
        assertEquals(3, received.size());
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each test location comes from the network provider and carries the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
