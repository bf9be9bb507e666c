package dev.lanrorel.livestudio.core

/**
 * La capa con la que arranca el programa: un solo marcador casi del ancho del cuadro.
 */
object CapaDeFabrica {

    /**
     * x 0.02 plus width 0.96 ends at 0.98, which leaves a margin of 0.02 on each side.
     */
    val LUGAR_DEL_MARCADOR = LugarEnElCuadro(
        x = 0.02f,
        y = 0.02f,
        ancho = 0.96f,
        alto = 0.25f,
    ).acotado()

    val ELEMENTOS: List<ElementoDeLaCapa> = listOf(
        Marcador(lugar = LUGAR_DEL_MARCADOR),
    )
}
