package dev.lanrorel.livestudio.ui.preparacion
