// Stand-in for XXPermissions (com.hjq.permissions): XXPermissions, checks and requests runtime permissions.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * with(activity).permission(...).request(callback): when everything is already granted the
 * callback hears hasPermission(all, true) at once; otherwise the missing ones are asked for with
 * the system dialog (ActivityCompat.requestPermissions, through a headless PermissionFragment on a
 * FragmentActivity so the answer comes back here) and the callback then hears hasPermission with
 * the granted ones (if any) and noPermission with the denied ones (if any). With constantRequest()
 * a denial that may still be asked for is asked again.
 */
public final class XXPermissions {

    private final Activity activity;
    private final Set<String> permissions = new LinkedHashSet<>();
    private boolean constant;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups) {
            permission(group);
        }
        return this;
    }

    /** Keeps asking while the user denies without "don't ask again". */
    public XXPermissions constantRequest() {
        constant = true;
        return this;
    }

    public void request(OnPermission callback) {
        if (activity == null || activity.isFinishing() || permissions.isEmpty()) {
            return;
        }
        String[] all = permissions.toArray(new String[0]);
        if (missing(activity, all).isEmpty()) {
            callback.hasPermission(new ArrayList<>(Arrays.asList(all)), true);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android 6 a permission is granted at install or never.
            report(activity, all, callback, false);
            return;
        }
        if (activity instanceof FragmentActivity) {
            PermissionFragment.request((FragmentActivity) activity, all, constant, callback);
        } else {
            requestWithoutFragment(all, callback);
        }
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        return missing(context, permissions).isEmpty();
    }

    public static boolean isHasPermission(Context context, String[]... groups) {
        for (String[] group : groups) {
            if (!missing(context, group).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Opens this app's page in the system settings, where permissions can be switched on. */
    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** Tells the callback the current state of every requested permission. */
    static void report(Activity activity, String[] all, OnPermission callback, boolean canAskAgainKnown) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean quick = false;
        for (String permission : all) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (!canAskAgainKnown || !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    quick = true;
                }
            }
        }
        if (!granted.isEmpty()) {
            callback.hasPermission(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.noPermission(denied, quick);
        }
    }

    /**
     * A plain Activity gets the answer in its own onRequestPermissionsResult, so the state is read
     * when the activity comes back to the front after the system dialog.
     */
    private void requestWithoutFragment(final String[] all, final OnPermission callback) {
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean paused;

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    paused = true;
                }
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity && paused) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    report(activity, all, callback, true);
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        List<String> ask = missing(activity, all);
        ActivityCompat.requestPermissions(activity, ask.toArray(new String[0]), PermissionFragment.REQUEST_CODE);
    }
}
