/*
 * Runs an AsyncTask without arguments: the final varargs override drops whatever execute() was
 * given and calls the parameterless doInBackground() that subclasses write.
 */
package com.wellaren.util;

import android.os.AsyncTask;

/**
 * An AsyncTask whose background work takes no parameters: subclasses write doInBackground().
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@Override
	protected final Result doInBackground(Params... params) {
		return doInBackground();
	}

	protected abstract Result doInBackground();
}
