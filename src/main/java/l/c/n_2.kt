package l.c

import rx.Observable

/** RxJava 2's ObservableSource under its shrunk name; served by an RxJava 1 Observable. */
interface n_2<T> {
    val observable: Observable<T>
}
