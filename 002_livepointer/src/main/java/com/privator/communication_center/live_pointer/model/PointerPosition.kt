package com.privator.communication_center.live_pointer.model

/** @suppress */
data class PointerPosition(val horizontalPercent: Float, val verticalPercent: Float)
