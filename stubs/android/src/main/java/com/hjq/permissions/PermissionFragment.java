// Stand-in for XXPermissions (com.hjq.permissions): PermissionFragment, the headless fragment that asks.
package com.hjq.permissions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Added without a view to the activity, it asks for the missing permissions (FragmentActivity
 * passes the request to ActivityCompat.requestPermissions) and receives the answer in
 * onRequestPermissionsResult, then reports to the OnPermission and removes itself. It is retained,
 * so a rotation while the dialog is up keeps the callback.
 */
public final class PermissionFragment extends Fragment {

    static final int REQUEST_CODE = 0x5850;

    private String[] all;
    private boolean constant;
    private OnPermission callback;
    private boolean requested;

    static void request(FragmentActivity activity, String[] all, boolean constant, OnPermission callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.all = all;
        fragment.constant = constant;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (callback == null) {
            // Recreated by the system with nothing to report to.
            remove();
            return;
        }
        if (!requested) {
            requested = true;
            askMissing();
        }
    }

    private void askMissing() {
        List<String> missing = XXPermissions.missing(getActivity(), all);
        requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null || getActivity() == null) {
            return;
        }
        if (constant) {
            List<String> askAgain = new ArrayList<>();
            for (String permission : XXPermissions.missing(getActivity(), all)) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    askAgain.add(permission);
                }
            }
            if (!askAgain.isEmpty()) {
                requestPermissions(askAgain.toArray(new String[0]), REQUEST_CODE);
                return;
            }
        }
        OnPermission target = callback;
        callback = null;
        FragmentActivity activity = getActivity();
        remove();
        XXPermissions.report(activity, all, target, true);
    }

    private void remove() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
