// Stand-in for Play Review's tasks: one task that is both a Play services task (Play Review 2.x)
// and a Play Core task (Play Core 1.x), so either library's callers can use it.
package com.google.android.play.core.review;

import com.google.android.play.core.tasks.OnCompleteListener;

public class ReviewTask<T> extends com.google.android.gms.tasks.Task<T> implements com.google.android.play.core.tasks.Task<T> {

    static <T> ReviewTask<T> of(T result, Exception failure) {
        ReviewTask<T> task = new ReviewTask<>();
        if (failure == null) {
            task.setResult(result);
        } else {
            task.setException(failure);
        }
        return task;
    }

    @Override
    public ReviewTask<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        addOnCompleteListener((com.google.android.gms.tasks.OnCompleteListener<T>) task -> listener.onComplete(ReviewTask.this));
        return this;
    }
}
