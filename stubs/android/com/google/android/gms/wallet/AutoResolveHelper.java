package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for Google Pay's AutoResolveHelper: when the task completes, the activity gets the
 * answer in onActivityResult(requestCode, ...): RESULT_OK with the PaymentData, RESULT_CANCELED
 * when the sheet was cancelled, RESULT_ERROR on a failure.
 */
public class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(activity, t -> {
            Intent data = new Intent();
            int resultCode;
            if (t.isCanceled()) {
                resultCode = Activity.RESULT_CANCELED;
            } else if (t.isSuccessful()) {
                resultCode = Activity.RESULT_OK;
                data.putExtra(PaymentData.EXTRA, t.getResult().toJson());
            } else {
                resultCode = RESULT_ERROR;
            }
            // The library routes this through a pending result; the stand-in calls the activity.
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, resultCode, data);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                Log.e("AutoResolveHelper", "resolveTask: " + e);
            }
        });
    }
}
