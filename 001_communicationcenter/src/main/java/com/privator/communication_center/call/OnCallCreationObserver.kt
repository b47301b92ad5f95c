package com.privator.communication_center.call

/**
 * On call creation observer
 *
 */
interface OnCallCreationObserver {

    /**
     * On call creation success
     *
     * @param call object that is returned after creating a [Call]
     */
    fun onCallCreationSuccess(call: Call)

    /**
     * On call creation error
     *
     * @param reason error object if the creation fails
     */
    fun onCallCreationError(reason: CallCreationException)
}
