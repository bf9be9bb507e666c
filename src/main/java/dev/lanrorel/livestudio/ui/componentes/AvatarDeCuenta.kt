package dev.lanrorel.livestudio.ui.componentes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.SubcomposeAsyncImage

/**
 * Foto de la cuenta o, si falta o no carga, sus iniciales sobre un círculo.
 */
@Composable
fun AvatarDeCuenta(
    nombre: String,
    foto: String?,
    modificador: Modifier = Modifier,
    tamano: Dp = 28.dp,
    // Tamaño de letra de las iniciales, en sp.
    letra: TextUnit = 12.sp,
) {
    // Computed once and reused for the no-photo, loading and error cases. For example, "ana maría
    // lópez" gives "AM", and a blank name gives "", which leaves only the coloured circle.
    val iniciales = inicialesDe(nombre)
    val fondo = MaterialTheme.colorScheme.secondaryContainer
    val tinta = MaterialTheme.colorScheme.onSecondaryContainer

    // The clip comes before the background so the fill is circular, and it also crops the loaded
    // photo to the circle.
    Box(
        modifier = modificador
            .size(tamano)
            .clip(CircleShape)
            .background(fondo),
        contentAlignment = Alignment.Center,
    ) {
        // A blank URL is treated like null, so no load request is made for it.
        if (foto.isNullOrBlank()) {
            // Sin foto no se intenta cargar nada.
            Iniciales(iniciales, tinta, letra)
        } else {
            // Mientras carga o si la foto falla, se muestran las iniciales.
            SubcomposeAsyncImage(
                model = foto,
                contentDescription = null,
                modifier = Modifier.size(tamano),
                loading = { Iniciales(iniciales, tinta, letra) },
                error = { Iniciales(iniciales, tinta, letra) },
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/**
 * maxLines = 1 stops the two letters from wrapping inside a small circle.
 */
@Composable
private fun Iniciales(texto: String, tinta: Color, letra: TextUnit) {
    Text(
        text = texto,
        color = tinta,
        fontSize = letra,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
        maxLines = 1,
    )
}

/**
 * Las iniciales de hasta las dos primeras palabras del nombre: en cada una, su primera letra o
 * dígito, en mayúscula.
 */
fun inicialesDe(nombre: String): String = nombre
    .trim()
    .split(' ', '\t', '\n')
    .filter { it.isNotBlank() }
    .take(2)
    .mapNotNull { parte -> parte.firstOrNull { it.isLetterOrDigit() } }
    .joinToString("") { it.toString().uppercase() }
