/*
 * Pairs an optional titulo with a required detalle string.
 */
package dev.lanrorel.livestudio.core

data class PlantillasDePlaca(val titulo: String?, val detalle: String)
