package com.privator.communication_center.call_client

import com.privator.communication_center.threading.ObserverList

/**
 * Class depicting a call client status observable
 *
 */
class OnCallClientObservable : ObserverList<OnCallClientObserver>(), OnCallClientObserver {
    /**
     * On call client initialized
     *
     * @param sessionUser User
     */
    override fun onCallClientInitialized(sessionUser: User) = observers.forEach { observer -> notifyUI { observer.get()?.onCallClientInitialized(sessionUser) } }

    /**
     * On call client reconnecting
     *
     */
    override fun onCallClientReconnecting() = observers.forEach { observer -> notifyUI { observer.get()?.onCallClientReconnecting() } }

    /**
     * On call client failed
     *
     * @param reason CallClientException
     */
    override fun onCallClientFailed(reason: CallClientException) = observers.forEach { observer -> notifyUI { observer.get()?.onCallClientFailed(reason) } }

    /**
     * On call client resumed
     *
     */
    override fun onCallClientResumed() = observers.forEach { observer -> notifyUI { observer.get()?.onCallClientResumed() } }

    /**
     * On call client stopped
     */
    override fun onCallClientStopped() = observers.forEach { observer -> notifyUI { observer.get()?.onCallClientStopped() } }

    /**
     * On call client destroyed
     */
    override fun onCallClientDestroyed() = observers.forEach { observer -> notifyUI { observer.get()?.onCallClientDestroyed() } }
}
