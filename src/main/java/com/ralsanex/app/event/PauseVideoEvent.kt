/*
 * Immutable event whose single boolean field carries a play-or-pause request.
 */
package com.ralsanex.app.event

data class PauseVideoEvent(val playOrPause: Boolean)
