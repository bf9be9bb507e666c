package dev.lanrorel.livestudio.streaming

import dev.lanrorel.livestudio.core.OverlayAnchor

/** A piece of text to draw over the stream. */
data class StreamText(
    val text: String,
    val anchor: OverlayAnchor,
)
