package dev.lanrorel.livestudio.core

/** Protocolo del destino. */
enum class StreamProtocol { RTMP, SRT }
