/*
 * AndPermission 2.x stand-in (com.yanzhenjie.permission; the library is not served by any registry): a small working replacement with the members the app calls.
 * How a request reaches the user and hears back: an invisible fragment added to the caller's
 * activity asks for runtime permissions (Activity.requestPermissions) or opens a settings page for
 * a result, then removes itself and calls back when the answer, or the user, comes back. (The
 * library itself uses a transparent activity of its own for this.)
 */
package com.yanzhenjie.permission.bridge;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

@SuppressWarnings("deprecation")
public class BridgeFragment extends Fragment {

    private static final String TAG = "AndPermissionBridge";

    private static final int REQUEST_CODE = 1;

    private static int sequence;

    public interface Callback {
        void onBack();
    }

    private String[] permissions;
    private Intent intent;
    private Callback callback;
    private boolean answered;

    /** Asks the user for the permissions; false when this activity cannot ask now. */
    public static boolean requestPermissions(Activity activity, String[] permissions, Callback callback) {
        BridgeFragment fragment = new BridgeFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        return attach(activity, fragment);
    }

    /** Opens the page for a result; false when this activity cannot open it now. */
    public static boolean startForResult(Activity activity, Intent intent, Callback callback) {
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        BridgeFragment fragment = new BridgeFragment();
        fragment.intent = intent;
        fragment.callback = callback;
        return attach(activity, fragment);
    }

    private static boolean attach(Activity activity, BridgeFragment fragment) {
        if (activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return false;
        }
        try {
            activity.getFragmentManager().beginTransaction()
                    .add(fragment, TAG + (++sequence))
                    .commitAllowingStateLoss();
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot ask through " + activity, e);
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a rotation, so the answer still reaches the request.
        setRetainInstance(true);
        if (callback == null) {
            // Made again by the system after the app was killed: no request is waiting any more.
            leave();
            return;
        }
        if (permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE);
        } else if (intent != null) {
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                answer();
            }
        } else {
            answer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            answer();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            answer();
        }
    }

    private void answer() {
        if (answered) {
            return;
        }
        answered = true;
        leave();
        if (callback != null) {
            callback.onBack();
        }
    }

    private void leave() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
