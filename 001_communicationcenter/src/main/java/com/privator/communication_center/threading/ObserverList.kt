package com.privator.communication_center.threading

import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * Thread-safe list of weakly referenced observers
 */
open class ObserverList<T> {
    /**
     * Fair lock, so a steady stream of readers cannot starve a waiting writer.
     */
    val lock by lazy { ReentrantReadWriteLock(true) }

    /**
     * The list of the observers
     */
    var observers: MutableList<WeakReference<T>>
        get() = lock.read {
            observersList
        }
        set(obs) = lock.write {
            observersList = obs
        }

    private var observersList: MutableList<WeakReference<T>> = ArrayList()

    /**
     * Adds an observer to the observer list
     *
     * @param observer the observer to add
     */
    fun addObserver(observer: T): Unit = lock.write {
        observersList.add(WeakReference(observer))
    }

    /**
     * Removes an observer from the observer list
     *
     * @param observer the observer to remove
     */
    fun removeObserver(observer: T): Unit = lock.write {
        // Matches by equals on the referent; cleared references never match, so entries whose
        // observer was collected stay in the list.
        observersList.removeAll { it.get()?.equals(observer) == true }
    }

    /**
     * Removes all the observers
     */
    internal open fun removeAllObservers(): Unit = lock.write {
        observersList.clear()
    }

    /**
     * Runs a block inside the main thread and perform a read operation on the lock over the observer list.
     *
     * @param block the block to run
     */
    protected fun notifyUI(block: () -> Unit) = ThreadHelper.postToUiThread {
        // Taken on the main thread when the block runs, not when it is posted.
        lock.read {
            block()
        }
    }
}
