// Stand-in for the maker's audio/video core (not served): its logger base, with a priority and
// the target bits it logs for.
package com.privator.core_av.utils.logging

import com.privator.android_common.logging.PriorityLogger

abstract class CoreLogger(val priority: Int) : PriorityLogger {
    open val target: Int = 0
}
