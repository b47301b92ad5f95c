package com.privator.communication_center.call

import com.privator.android_common.observer.ObserverCollection

/**
 * Custom events Observer collection extending observer functionalities
 */
interface CallCustomEventsObserverCollection : ObserverCollection<OnCustomCallEventObserver>, OnCustomCallEventObserver
