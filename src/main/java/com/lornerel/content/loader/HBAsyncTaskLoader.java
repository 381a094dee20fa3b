/*
 * Caches the latest loaded result so a restarted loader redelivers it without reloading. Each
 * discarded result goes through releaseResources, which subclasses override to free it: results
 * that are superseded, delivered after reset, canceled, or still held at reset.
 */
package com.lornerel.content.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Custom base loader to let us release data when necessary (see {@link #onCanceled(Object)} and {@link #onReset()}).
 */
public abstract class HBAsyncTaskLoader<T> extends AsyncTaskLoader<T> {
    private T mData;

    public HBAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            releaseResources(data);
            return;
        }

        // The cached value is swapped before delivery, so it stays current even while the loader
        // is stopped. The old value is released only when it is a different object from the new
        // one.
        T oldData = mData;
        mData = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }

        // Reloads when the content changed while stopped, or when nothing is cached yet.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();

        if (mData != null) {
            releaseResources(mData);
            mData = null;
        }
    }

    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);
        releaseResources(data);
    }

    protected void releaseResources(T data) {}
}
