package dev.lanrorel.livestudio.core

object PlanEstudio {

    /** Separa los destinos marcados: los que no son de grabación van a la red;
     *  si alguno es de grabación, se graba. */
    fun de(marcados: List<Destino>) = PlanDeEstudio(
        destinosDeRed = marcados.filterNot { it.esGrabacion },
        grabar = marcados.any { it.esGrabacion },
    )
}
