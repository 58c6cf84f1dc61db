// Stand-in for com.google.android.gms.common.api.ApiException (Play services are not served): a failed call, named by its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(Status status) {
        super(status.getStatusCode() + ": ");
    }
}
