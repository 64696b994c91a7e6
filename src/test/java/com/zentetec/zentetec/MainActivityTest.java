/*
 * Drives MainActivity from its launcher start to its exit, checking the window setup, the offline
 * dialog, link routing, the scripts handed to the WebView for insets and the keyboard,
 * pull-to-refresh and back handling. Each test builds a fresh activity through launch(), then
 * reads results from shadow objects rather than from real rendering. Work the activity posts to
 * the main looper only shows up after idle(), so lastScript and click drain the looper before
 * anything is asserted. Dialogs are found as the latest alert dialog shown, so assertions on one
 * depend on the order dialogs appear within a test.
 */
package com.zentetec.zentetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected first URL; the launch test compares against it, so it must match what the activity
     * loads on start when online.
     */
    private static final String PORTAL = "https://app.webportal.example/user/login";

    // Starts the manifest's launcher activity, as the host does.
    private static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher entry names another class, so every test goes
        // through the real start path; setup() then takes the activity through create, start,
        // resume and becoming visible.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastScript(MainActivity activity) {
        // Drains the main looper first, because the activity may post its evaluateJavascript work
        // rather than run it at once; without this the script read could be stale.
        idle();
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the button's handler, and any dismiss or finish it posts,
        // complete before the caller asserts.
        idle();
    }

    @Test
    public void launchShowsPortalEdgeToEdge() {
        MainActivity activity = launch();
        WebView webView = webView(activity);

        // Edge-to-edge here means the window does not fit system windows and both bars are
        // transparent; the page then learns the bar sizes through injected scripts rather than
        // view padding.
        assertFalse(activity.getWindow().decorFitsSystemWindows());
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        assertEquals(Color.TRANSPARENT, activity.getWindow().getNavigationBarColor());
        assertTrue(activity.findViewById(R.id.swipeContainer) instanceof SwipeRefreshLayout);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals(View.OVER_SCROLL_NEVER, webView.getOverScrollMode());
        // Summing all four sides checks that the WebView carries no padding of its own for the
        // bars; any nonzero side makes the total nonzero.
        assertEquals(0, webView.getPaddingTop() + webView.getPaddingBottom()
                + webView.getPaddingLeft() + webView.getPaddingRight());
        assertEquals(PORTAL, shadowOf(webView).getLastLoadedUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noNetworkShowsDialogAndOkFinishes() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes CheckNetwork.isInternetAvailable return false, the branch
        // that shows the offline dialog.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection available", shadowOf(dialog).getTitle());
        assertEquals("Please Check you're Mobile data or Wifi network.", shadowOf(dialog).getMessage());
        // While offline no URL at all is loaded, not even the portal.
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksLoadInTheSameWebView() {
        WebView webView = webView(launch());
        String link = "https://app.webportal.example/user/profile";

        // Returning true tells the WebView not to load the link itself; the activity loads it
        // instead, which is why the last loaded URL becomes the link.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());

        // A link with another scheme goes to the app that handles it, not into the WebView.
        String mail = "mailto:help@webportal.example";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, mail));
        // The last loaded URL is still the profile link, proving the mailto link never reached the
        // WebView.
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(mail, started.getDataString());
    }

    @Test
    public void pageFinishedStopsSpinnerAndInjectsInsets() {
        MainActivity activity = launch();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        // The spinner is started and the looper idled before the callback, so the test sees
        // onPageFinished turn it off rather than a start still pending.
        swipe.setRefreshing(true);
        idle();
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), PORTAL);

        assertFalse(swipe.isRefreshing());
        assertTrue(lastScript(activity).contains("document.querySelector('.bottom-nav')"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void insetsGoToPageInDpAndAreConsumed() {
        MainActivity activity = launch();
        // At xxhdpi the density is 3.0, so these pixel insets convert to CSS pixels by dividing by
        // three.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 74, 0, 0))
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 145))
                .build();

        // The listener must return consumed insets, so they stop at the WebView and are not passed
        // on to children.
        assertTrue(ViewCompat.dispatchApplyWindowInsets(webView(activity), insets).isConsumed());

        // 74 / 3.0 rounds up to 25, 145 / 3.0 rounds down to 48.
        String js = lastScript(activity);
        assertTrue(js.contains("topBar.style.paddingTop='25px'"));
        assertTrue(js.contains("bottomNav.style.paddingBottom='48px'"));
        // The bottom nav height is written as its base 60 plus the bottom inset, so it grows by
        // the 48px taken by the navigation bar.
        assertTrue(js.contains("bottomNav.style.height=(60+48)+'px'"));
    }

    private static String keyboardScript(MainActivity activity, int rootHeight) {
        View root = activity.getWindow().getDecorView().getRootView();
        // Laying the root out to a chosen height and firing global layout listeners stands in for
        // the keyboard opening, so the activity compares that height against the visible frame.
        root.layout(0, 0, root.getWidth(), rootHeight);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        return lastScript(activity);
    }

    @Test
    @Config(qualifiers = "w320dp-h680dp-xxhdpi")
    public void keyboardPaddingOnlyOverFifteenPercent() {
        MainActivity activity = launch();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // 680dp at xxhdpi is 680 × 3 = 2040 pixels, the visible bottom the keyboard check measures
        // against.
        assertEquals(2040, frame.bottom);

        // 361 of 2401 hidden is over 15%: 361 / 3.0 rounds to 120px.
        assertEquals("javascript:document.body.style.paddingBottom='120px'", keyboardScript(activity, 2401));
        // 360 of 2400 is exactly 15%: the padding is cleared.
        assertEquals("javascript:document.body.style.paddingBottom=''", keyboardScript(activity, 2400));
    }

    @Test
    public void pullDownReloads() {
        MainActivity activity = launch();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            // Each step is a single-pointer event at x 100; the drag goes from y 10 to 600, far
            // enough to trigger a refresh on release.
            MotionEvent event = MotionEvent.obtain(t, t, step[0], 100, step[1], 0);
            swipe.dispatchTouchEvent(event);
            event.recycle();
        }
        assertTrue(swipe.isRefreshing());

        // A device ends the spinner's move animation on a draw pass; here the test draws, past its end
        // (an ended animation asks for one frame more).
        for (int i = 0; i < swipe.getChildCount(); i++) {
            Animation move = swipe.getChildAt(i).getAnimation();
            // Moving the start time back by one whole duration makes the animation count as
            // already finished when it is next drawn.
            if (move != null) move.setStartTime(-move.getDuration());
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        swipe.draw(canvas);
        swipe.draw(canvas);

        // Exactly one reload shows that a single pull calls WebView.reload once.
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
    }

    @Test
    public void backGoesBackInFocusedHistoryElseAsksToExit() {
        MainActivity activity = launch();
        WebView webView = webView(activity);
        ShadowWebView shadow = shadowOf(webView);
        // Robolectric's WebView has no provider to take focus, so View's own focus step is called.
        ReflectionHelpers.callInstanceMethod(View.class, webView, "handleFocusGainInternal",
                ClassParameter.from(int.class, View.FOCUS_DOWN), ClassParameter.from(Rect.class, null));
        assertTrue(webView.isFocused());
        // With focus and history both present, back should go back in the WebView rather than ask
        // to exit.
        shadow.setCanGoBack(true);

        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadow.setCanGoBack(false);
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("EXIT", shadowOf(exit).getTitle());
        // The negative button only dismisses the EXIT dialog; the activity keeps running.
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        webView.clearFocus();
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        // Without focus the count stays at one even though history exists, so back skips goBack
        // and shows the exit dialog again, whose positive button then finishes the activity.
        assertEquals(1, shadow.getGoBackInvocations());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
