@file:JvmName("GestoDelLienzoKt")

package dev.lanrorel.livestudio.core

/** El agarre de la esquina, o [Agarre.CENTRO] si no hay esquina. */
fun EsquinaDelRecuadro?.aAgarre(): Agarre = when (this) {
    EsquinaDelRecuadro.SUPERIOR_IZQUIERDA -> Agarre.ESQUINA_SUPERIOR_IZQUIERDA
    EsquinaDelRecuadro.SUPERIOR_DERECHA -> Agarre.ESQUINA_SUPERIOR_DERECHA
    EsquinaDelRecuadro.INFERIOR_IZQUIERDA -> Agarre.ESQUINA_INFERIOR_IZQUIERDA
    EsquinaDelRecuadro.INFERIOR_DERECHA -> Agarre.ESQUINA_INFERIOR_DERECHA
    // Inside empezar this branch is never reached with null. The safe call there skips aAgarre so
    // the side check can still run.
    null -> Agarre.CENTRO
}

/** La capa movida a [lugar], sea de la variante que sea. */
fun ElementoDeLaCapa.enElLugar(lugar: LugarEnElCuadro): ElementoDeLaCapa = when (this) {
    is Carrusel -> copy(lugar = lugar)
    is Marcador -> copy(lugar = lugar)
}
