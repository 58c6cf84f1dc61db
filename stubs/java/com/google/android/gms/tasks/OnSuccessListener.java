// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Play services are not served): called with a successful task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
