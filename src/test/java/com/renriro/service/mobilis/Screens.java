/*
 * Robolectric helpers that the screen tests share. They start the app through its launcher intent,
 * follow each activity to the next one it starts, tap views and list rows, and read what the
 * screens show or start. Every helper that acts on the UI drains the main looper afterwards, so
 * posted work is done before the next assertion. The permission helpers empty the started-intent
 * queue to find the permission dialog's intent. A caller must therefore read any other started
 * intent before it answers a request.
 */
package com.renriro.service.mobilis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renriro.service.mobilis.activity.Splash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a user would: from the launcher, through the screens' own buttons. */
public final class Screens {

    private Screens() {
    }

    public static SharedPreferences prefs() {
        // Splash and the screens read their settings from this file. Tests write flags here before
        // launching, so the app starts in the state they need.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
    }

    /** Starts Splash from the launcher intent and opens the screen that it starts. */
    public static FragmentActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, so Splash gets the same intent a
        // launcher would send.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume, so Splash has already started its next screen when
        // follow reads the queue.
        return follow(Robolectric.buildActivity(Splash.class, start).setup().get());
    }

    /** Opens the activity that the given one started last. */
    public static FragmentActivity follow(Activity from) {
        // Pops the oldest unread started intent. If nothing was started, this is null and the next
        // line throws a NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // Loads whatever class the intent names, so the caller gets Main, Getting_started or
            // any other screen without naming it.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The cast throws a ClassCastException if the started screen is not a
            // FragmentActivity.
            FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(type, next).setup().get();
            // Fragment commits posted during setup run here, so fragments can be looked up by tag
            // as soon as this returns.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        // Runs every task queued on the main looper, such as click handlers, fragment transactions
        // and toasts posted by the app.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Scrolls the list to the row and returns the row's view as laid out in a 480×800 window. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        View window = list.getRootView();
        // RecyclerView creates and binds view holders only during layout. Without this measure and
        // layout, the holder lookup below would return null.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        // The lookup is null, and this line throws, if the row still lies outside the
        // 800-pixel-high window after scrolling.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row of the list as a finger would: down, then up on the same spot. */
    public static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        // getLeft and getTop are relative to the parent list, so the row's centre is already in
        // the coordinates that the list's touch events use.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Real down and up events 10 ms apart exercise the list's own touch handling, instead of
        // calling click on the row view directly.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The view with this id on the screen that the tag names. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V on(FragmentActivity activity, String tag, int id) {
        // Throws a NullPointerException if no fragment has this tag or its view is gone. The cast
        // is unchecked, so a wrong V fails only where the caller uses the result.
        return (V) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the text view of the standard alert dialog layout. This line
        // throws if no dialog has been shown.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /**
     * Answers the last permission request as the system's dialog would and returns the request
     * code that the screen used. The intents started so far, the request's own among them, are
     * dropped.
     */
    public static int answerPermission(Activity activity, boolean granted) {
        // This is null if the screen requested nothing, and the lines below then throw.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // receiveResult matches an answer to the intent that started the request, so that intent
        // must be taken from the queue first.
        Intent dialog = permissionDialog(activity);
        // Only the first requested permission is granted and answered, with a one-element results
        // array.
        if (granted) grant(request.requestedPermissions[0]);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The extras use the names of the platform permission dialog's result, so the activity
        // passes them on as a permission result.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, answer);
        idle();
        // The mask keeps only the low 16 bits, which drops any index the support library packed
        // into the upper bits when a fragment made the request. The result is the code the screen
        // itself passed.
        return request.requestCode & 0xffff;
    }

    /** The permission dialog's intent, the last that the activity started; all started so far are dropped. */
    private static Intent permissionDialog(Activity activity) {
        Intent dialog = null;
        // Reads until the queue is empty and keeps the last intent. The result is null if nothing
        // was started.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) dialog = next;
        return dialog;
    }

    /**
     * Interrupts the last permission request, as a rotation does: the system answers with empty
     * results. The screen must show the permission toast and go on.
     */
    public static void interruptPermission(Activity activity) {
        Intent dialog = permissionDialog(activity);
        // Resetting first means the assertion below can only see a toast shown in answer to this
        // cancel, not one left from an earlier step.
        ShadowToast.reset();
        // With no data intent, the screen receives empty permission and result arrays, and it has
        // to cope without reading a first element.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(string(R.string.il_faut_autoriser), ShadowToast.getTextOfLatestToast());
    }

    /** The data of the intent that the activity started last, checked for its action. */
    public static String started(Activity activity, String action) {
        // This is null if nothing was started, so the next line throws rather than reporting an
        // assertion failure.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent.getDataString();
    }
}
