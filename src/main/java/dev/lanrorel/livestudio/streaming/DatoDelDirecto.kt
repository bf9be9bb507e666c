package dev.lanrorel.livestudio.streaming

/** Un dato del directo: el tiempo al aire, el bitrate o los cuadros por segundo. */
enum class DatoDelDirecto {
    /**
     * Adding a value breaks every exhaustive when over this enum until it is handled.
     */
    TIEMPO, BITRATE, FPS,
}
