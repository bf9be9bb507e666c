// Stand-in de RootEncoder (com.pedro.library.view), que ningún registro sirve: la vista de la previa
// de la cámara, una SurfaceView donde no se dibuja nada.
package com.pedro.library.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

open class OpenGlView : SurfaceView {
    constructor(context: Context?) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
