/*
 * Applies a timeout on the io scheduler and replaces a plain TimeoutException with one whose
 * message names the operation and the limit. Every other error passes through unchanged.
 */
package com.lornerel.ble;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.schedulers.Schedulers;

public class TimeoutWithMessage<T> implements Observable.Transformer<T, T> {

  private TimeUnit unit;
  private int delay;
  private String message;

  public TimeoutWithMessage(int delay, TimeUnit unit, String message) {
    this.delay = delay;
    this.unit = unit;
    // E.g. delay 5, SECONDS and "Connect" give the message "Connect (5 SECONDS)".
    this.message = message + " (" + delay + " " + unit + ")";
  }

  @Override public Observable<T> call(Observable<T> observable) {
    return observable.timeout(delay, unit, Schedulers.io())
        .onErrorResumeNext(throwable -> {
          // An exact class match, so subclasses of TimeoutException keep their own message.
          if (throwable.getClass().equals(TimeoutException.class)) {
            return Observable.error(new TimeoutException(message));
          }
          return Observable.error(throwable);
        });
  }
}
