/*
 * Stand-in for Play services' RuntimeExecutionException (wraps a failed task's exception); the
 * real library is closed source and not in the registry.
 */
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
