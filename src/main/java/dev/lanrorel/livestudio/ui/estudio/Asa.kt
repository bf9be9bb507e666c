package dev.lanrorel.livestudio.ui.estudio

/** Una de las dos asas de la banda: la del inicio o la del fin. */
enum class Asa {
    /**
     * Exactly two handles, so a when over Asa needs only these branches.
     */
    INICIO,
    FIN
}
