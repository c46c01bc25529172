// Stand-in for RxBus (com.eightbitlab.rxbus), which no registry serves: an event bus on an RxJava 2
// subject. observe<T>() gives the events of type T; registerInBus files a subscription under its
// owner and unregister(owner) disposes all of them.
package com.eightbitlab.rxbus

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object Bus {
    val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()
    private val owners = HashMap<Any, CompositeDisposable>()

    fun send(event: Any) = bus.onNext(event)

    inline fun <reified T> observe(): Observable<T> = bus.ofType(T::class.java)

    fun register(owner: Any, disposable: Disposable) {
        synchronized(owners) { owners.getOrPut(owner) { CompositeDisposable() }.add(disposable) }
    }

    fun unregister(owner: Any) {
        synchronized(owners) { owners.remove(owner) }?.dispose()
    }
}

fun <T : Disposable> T.registerInBus(owner: Any): T {
    Bus.register(owner, this)
    return this
}
