/*
 * AsyncTask base whose results travel as AsyncTaskResult. Every execute overload funnels into
 * executeObj, which prefers invoking executeOnExecutorMethod with the ExecutorFactory executor and
 * otherwise uses the default execute.
 */
package com.zalravo.wherelive.task;

import android.os.AsyncTask;

import com.zalravo.wherelive.net.AsyncTaskResult;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class TokAsyncTask extends AsyncTask<Object, Void, AsyncTaskResult<Object>> {

    public TokAsyncTask() {
        super();
    }

    public TokAsyncTask executeObj(Object... params) {
        try {
            // If the Method is null, or invoking it throws a reflection exception, the task falls
            // back to plain execute; other exceptions propagate.
            if (ExecutorFactory.executeOnExecutorMethod != null)
                ExecutorFactory.executeOnExecutorMethod.invoke(this, ExecutorFactory.getExecutor(), params);
            else
                super.execute(params);
        } catch (InvocationTargetException | IllegalAccessException e) {
            super.execute(params);
        }
        return this;
    }

    @Override
    protected AsyncTaskResult<Object> doInBackground(Object... params) {
        return null;
    }

    public TokAsyncTask execute(Map<String, Object> params) {
        return executeObj(params);
    }

    public TokAsyncTask execute(String params) {
        return executeObj(params);
    }

    public TokAsyncTask execute() {
        // A bare null becomes the varargs array itself, so doInBackground receives a null params
        // array.
        return executeObj(null);
    }

    public TokAsyncTask execute(Object object) {
        return executeObj(object);
    }

    public void stop() {
        // Pending or finished tasks are left alone; cancel(true) may interrupt the running
        // background thread.
        if (getStatus() == Status.RUNNING) {
            cancel(true);
        }
    }
}
