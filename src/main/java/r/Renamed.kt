package r

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.functions.Action1

// RxJava 1 Observable members, called by their shrunk names.

/** doOnNext */
fun <T> Observable<T>.n(onNext: Action1<in T>): Observable<T> = doOnNext(onNext)

/** doOnError */
fun <T> Observable<T>.m(onError: Action1<Throwable>): Observable<T> = doOnError(onError)

/** subscribe(subscriber) */
fun <T> Observable<T>.c0(subscriber: Subscriber<in T>): Subscription = subscribe(subscriber)

/** subscribe(onNext) */
fun <T> Observable<T>.e0(onNext: Action1<in T>): Subscription = subscribe(onNext)
