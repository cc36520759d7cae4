// Stand-in for Play Core 1.x tasks: a finished result or failure.
package com.google.android.play.core.tasks;

public interface Task<ResultT> {
    boolean isSuccessful();

    ResultT getResult();

    Exception getException();

    Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);
}
