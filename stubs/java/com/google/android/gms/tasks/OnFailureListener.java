// Stand-in for com.google.android.gms.tasks.OnFailureListener (Play services are not served): called with a failed task's exception.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
