package com.peldalix.cake.cooking.custom

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The app's event bus: screens post a code, subscribers get it.
 */
class AppEvents private constructor() {
    private val subject = PublishSubject.create<Int>().toSerialized()

    fun post(code: Int) = subject.onNext(code)

    fun observe(): Observable<Int> = subject

    object EventCodes {
        private val bus = AppEvents()

        fun bus() = bus

        fun favoriteChangedCode() = 1

        fun shoppingListChangedCode() = 2
    }
}
