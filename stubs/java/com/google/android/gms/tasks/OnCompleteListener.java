// Stand-in for com.google.android.gms.tasks.OnCompleteListener (Play services are not served): called when a task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
