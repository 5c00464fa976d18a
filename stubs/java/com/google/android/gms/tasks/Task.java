// Stand-in for Google Play services' Task: completes once; listeners run on the main looper,
// also when added after completion.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public synchronized boolean isSuccessful() { return complete && exception == null; }
    /**
     * Gives null when incomplete or failed, whereas the Play services Task throws instead.
     */
    public synchronized TResult getResult() { return result; }
    public synchronized Exception getException() { return exception; }

    /**
     * Play services Tasks have no setResult; a TaskCompletionSource completes them.
     */
    public void setResult(TResult value) { finish(value, null); }
    public void setException(Exception e) { finish(null, e); }

    private synchronized void finish(TResult value, Exception e) {
        if (complete) return;
        complete = true;
        result = value;
        exception = e;
        for (Runnable r : listeners) MAIN.post(r);
        listeners.clear();
    }

    private synchronized Task<TResult> add(Runnable r) {
        if (complete) MAIN.post(r); else listeners.add(r);
        return this;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return add(new Runnable() {
            @Override public void run() { if (isSuccessful()) listener.onSuccess(getResult()); }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return add(new Runnable() {
            @Override public void run() { if (!isSuccessful()) listener.onFailure(getException()); }
        });
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return add(new Runnable() {
            @Override public void run() { listener.onComplete(Task.this); }
        });
    }
}
