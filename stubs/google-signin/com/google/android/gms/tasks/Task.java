// Stand-in for Google Play services' task (com.google.android.gms.tasks.Task, play-services-tasks): a finished one.
package com.google.android.gms.tasks;

public final class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; throws when the task failed. */
    public TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    /** Why the task failed, or null when it succeeded. */
    public Exception getException() {
        return exception;
    }
}
