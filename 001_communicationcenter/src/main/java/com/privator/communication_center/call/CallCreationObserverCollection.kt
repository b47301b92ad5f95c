package com.privator.communication_center.call

import com.privator.android_common.observer.ObserverCollection

/**
 * Interface of the class used to manage the call creation observers.
 */
interface CallCreationObserverCollection : ObserverCollection<OnCallCreationObserver>, OnCallCreationObserver
