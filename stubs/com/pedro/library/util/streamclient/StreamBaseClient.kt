// Stand-in de RootEncoder (com.pedro.library.util.streamclient), que ningún registro sirve: solo lo
// que la app llama.
package com.pedro.library.util.streamclient

/** Un cliente de emisión hacia un servidor. */
abstract class StreamBaseClient {
    /** Cuadros de video que el cliente dio por enviados. */
    abstract val sentVideoFrames: Long
}
