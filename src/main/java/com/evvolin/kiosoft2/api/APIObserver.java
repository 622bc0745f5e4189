package com.evvolin.kiosoft2.api;

import android.util.Log;

import io.reactivex.rxjava3.observers.DisposableObserver;

/**
 * An observer of one API call: subclasses take onNext, errors are logged.
 */
public abstract class APIObserver<T> extends DisposableObserver<T> {

    @Override
    public void onError(Throwable e) {
        // Errors are only logged. A caller that must react, for example by hiding the progress
        // overlay, overrides this.
        Log.e("APIObserver", "onError: " + e);
    }

    @Override
    public void onComplete() {
    }
}
