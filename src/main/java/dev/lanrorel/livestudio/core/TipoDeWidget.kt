package dev.lanrorel.livestudio.core

/** Tipos de widget del editor. */
enum class TipoDeWidget { CARRUSEL, MARCADOR }
