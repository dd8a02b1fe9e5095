package com.netease.loginapi.util;

import android.os.AsyncTask;

/**
 * The SDK's background task: work in doInBackground, result on the main thread.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
