/*
 * Requests Android runtime permissions through a builder and reports the outcome by calling an
 * annotated method on the activity through reflection. with, requestCode and requestPermission
 * fill the fields and must come before request. request either reports success at once or asks the
 * system for the permissions still missing. The activity must forward its
 * onRequestPermissionsResult to requestPermissionResult, which checks the grants again and picks
 * the success or failure method for the same code.
 */
package com.gensee.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.gensee.utils.GenseeLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions; the activity's @PermissionSucceed or @PermissionFail method of
 * the same request code is called with the outcome.
 */
public class PermissionsHelper {
    private static final String TAG = "PermissionsHelper";
    private final Activity activity;
    private int requestCode;
    /**
     * Empty by default, so request() with no permissions set finds nothing denied and calls the
     * success method at once.
     */
    private String[] permissions = new String[0];

    private PermissionsHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionsHelper with(Activity activity) {
        return new PermissionsHelper(activity);
    }

    public PermissionsHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionsHelper requestPermission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        // Below API 23 (M), permissions are granted at install time, so success is reported
        // without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            invoke(activity, PermissionSucceed.class, requestCode);
            return;
        }
        List<String> denied = getDenied(activity, permissions);
        if (denied.isEmpty()) {
            invoke(activity, PermissionSucceed.class, requestCode);
        } else {
            // Only the permissions not yet granted are asked for; the answer arrives later in the
            // activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Called from the activity's onRequestPermissionsResult; checks the grants again.
     */
    public static void requestPermissionResult(Activity activity, int requestCode, String[] permissions) {
        if (getDenied(activity, permissions).isEmpty()) {
            invoke(activity, PermissionSucceed.class, requestCode);
        } else {
            invoke(activity, PermissionFail.class, requestCode);
        }
    }

    private static List<String> getDenied(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        // Walks up the class chain to Object and stops at the first no-arg method whose annotation
        // matches both the type and the request code, so at most one method runs; when none
        // matches, nothing happens.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation a = method.getAnnotation(type);
                int code = a instanceof PermissionSucceed ? ((PermissionSucceed) a).requestCode()
                        : a instanceof PermissionFail ? ((PermissionFail) a).requestCode() : -1;
                if (a != null && code == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (IllegalAccessException e) {
                        GenseeLog.e(TAG, e);
                    } catch (InvocationTargetException e) {
                        // An exception thrown inside the annotated method is rethrown unchecked
                        // with that method's exception as the cause.
                        throw new RuntimeException(e.getCause());
                    }
                    return;
                }
            }
        }
    }
}
