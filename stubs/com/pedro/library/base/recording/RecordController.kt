// Stand-in de RootEncoder (com.pedro.library.base.recording), que ningún registro sirve: solo lo que
// la app llama.
package com.pedro.library.base.recording

/** La grabación a archivo del encoder. */
interface RecordController {

    /** Escucha los cambios de estado y los fallos de la grabación. */
    interface Listener {
        fun onStatusChange(status: Status)
        fun onError(e: Exception) {}
    }

    enum class Status { STARTED, STOPPED, RECORDING, PAUSED, RESUMED }
}
