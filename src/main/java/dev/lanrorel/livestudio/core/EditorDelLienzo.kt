package dev.lanrorel.livestudio.core

/**
 * Las operaciones sobre el [EstadoDelEditor]: cada una construye un estado nuevo a partir del
 * anterior, sin pisar nada desde afuera. Las coordenadas van en fracción del cuadro.
 *
 * El historial (Ctrl+Z) guarda fotos de la lista de elementos de la capa, no de la selección,
 * del panel abierto ni de los tipos a la vista. Cuándo se anota:
 * - ACTOS (agregar, quitar, duplicar, traer adelante): anotan la foto de ANTES de mutar.
 * - ARRASTRES: anotan al SOLTAR, y solo si la capa cambió de verdad ([soltarElArrastre]).
 * - AJUSTES desde el panel ([ajustarEnElPanel]): anotan una sola vez mientras el panel siga
 *   abierto.
 */
object EditorDelLienzo {

    /** Cuánto se corre la copia de un widget respecto del original, en fracción del cuadro. */
    const val CORRIMIENTO_DE_LA_COPIA = 0.03f

    /** El lugar del que toma su tamaño un marcador nuevo (después se centra en el lienzo). */
    val LUGAR_DEL_MARCADOR = LugarEnElCuadro.CENTRADO

    /**
     * Poner la capa [elementos] en el estado del editor: si el seleccionado ya no está en la
     * capa, pasa a serlo el primero que quede; el panel abierto sobrevive solo mientras su widget
     * siga en la capa.
     */
    fun conLaCapa(estado: EstadoDelEditor, elementos: List<ElementoDeLaCapa>): EstadoDelEditor {
        // A null selection stays null here. Only a selection that was set and has left the layer
        // moves to the first remaining element, or to null when the layer is empty.
        var seleccionado = estado.seleccionadoId
        if (seleccionado != null) {
            seleccionado = if (elementos.any { it.id == seleccionado }) seleccionado else null
            // El seleccionado salió de la capa: se toma el primero que quede.
            if (seleccionado == null) seleccionado = elementos.firstOrNull()?.id
        }
        // anotadoEnElPanel survives only together with the panel, so a panel opened later records
        // its first adjustment again.
        val abierto = estado.panelDeId?.takeIf { id -> elementos.any { it.id == id } }
        return estado.copy(
            elementos = elementos,
            seleccionadoId = seleccionado,
            panelDeId = abierto,
            anotadoEnElPanel = estado.anotadoEnElPanel && abierto != null,
        )
    }

    /**
     * Seleccionar el widget [id]. El panel sigue abierto solo si ya era el de ese widget. Si el
     * widget no está en la capa, nada.
     */
    fun seleccionar(estado: EstadoDelEditor, id: String): EstadoDelEditor {
        // An unknown id returns the state unchanged, keeping the panel and the type list as they
        // were.
        if (estado.elementos.none { it.id == id }) return estado
        // Seleccionar el widget cuyo panel ya está abierto no cierra el panel.
        val abierto = estado.panelDeId?.takeIf { it == id }
        // Selecting any other widget closes the panel and clears its recorded flag, so that
        // panel's next first adjustment lands in history.
        return estado.copy(
            seleccionadoId = id,
            panelDeId = abierto,
            tiposALaVista = false,
            anotadoEnElPanel = estado.anotadoEnElPanel && abierto != null,
        )
    }

    /**
     * Seleccionar el widget [id] y abrir su panel, con el panel sin anotar todavía. Si el widget
     * no está en la capa, nada.
     */
    fun abrirElPanelDe(estado: EstadoDelEditor, id: String): EstadoDelEditor {
        // Unlike abrirElPanel, the id is checked against the layer and also becomes the selection.
        if (estado.elementos.none { it.id == id }) return estado
        return estado.copy(
            seleccionadoId = id,
            panelDeId = id,
            tiposALaVista = false,
            anotadoEnElPanel = false,
        )
    }

    /**
     * Abrir el panel del elegido, con el panel sin anotar todavía. Sin elegido, nada.
     */
    fun abrirElPanel(estado: EstadoDelEditor): EstadoDelEditor {
        val elegido = estado.elegido ?: return estado
        return estado.copy(panelDeId = elegido.id, tiposALaVista = false, anotadoEnElPanel = false)
    }

    /** Cerrar el panel conservando la selección. */
    fun cerrarElPanel(estado: EstadoDelEditor): EstadoDelEditor =
        estado.copy(panelDeId = null, anotadoEnElPanel = false)

    /**
     * Mostrar u ocultar los tipos de widget. Mostrarlos cierra el panel abierto; ocultarlos lo
     * deja como estaba.
     */
    fun conLosTipos(estado: EstadoDelEditor, aLaVista: Boolean): EstadoDelEditor = estado.copy(
        tiposALaVista = aLaVista,
        // Abrir los tipos cierra el panel; cerrarlos lo deja como estaba.
        panelDeId = if (aLaVista) null else estado.panelDeId,
        anotadoEnElPanel = estado.anotadoEnElPanel && !aLaVista,
    )

    /**
     * Reemplazar el widget de la capa que tiene el id de [elemento], en el mismo lugar de la
     * lista (no cambia el orden entre vecinos). SIN anotar: el llamador anota lo que haga falta.
     */
    fun reemplazar(estado: EstadoDelEditor, elemento: ElementoDeLaCapa): EstadoDelEditor =
        estado.copy(elementos = estado.elementos.map { actual ->
            if (actual.id == elemento.id) elemento else actual
        })

    /**
     * Los tipos que se pueden agregar: el carrusel siempre y el marcador solo si todavía no hay
     * uno en la capa.
     */
    fun tiposDisponibles(estado: EstadoDelEditor): List<TipoDeWidget> = buildList {
        add(TipoDeWidget.CARRUSEL)
        // At most one marker per layer. Once one is present, MARCADOR drops out here and agregar
        // ignores it.
        if (estado.elementos.none { it is Marcador }) add(TipoDeWidget.MARCADOR)
    }

    /**
     * Incorporar un widget nuevo a la capa: nace centrado, con su tamaño por defecto, al frente
     * de todo, seleccionado y con su panel abierto. SÍ se anota en el historial.
     */
    fun agregar(estado: EstadoDelEditor, tipo: TipoDeWidget): EstadoDelEditor {
        // No se incorpora un tipo que la capa ya no admite.
        if (tipo !in tiposDisponibles(estado)) return estado
        // The free id is taken against every id in the layer, marker included, so a new carousel
        // never repeats an existing id.
        val libre = Carrusel.idLibre(estado.elementos.map { it.id })
        val nuevo = when (tipo) {
            TipoDeWidget.CARRUSEL -> Carrusel(
                id = libre,
                lugar = lugarCentrado(LugarEnElCuadro.CENTRADO.ancho, LugarEnElCuadro.CENTRADO.alto),
            )
            TipoDeWidget.MARCADOR -> Marcador(
                lugar = lugarCentrado(LUGAR_DEL_MARCADOR.ancho, LUGAR_DEL_MARCADOR.alto),
            )
        }
        // The snapshot is the layer before the append, and copy keeps the pasado and futuro that
        // anotar set. Appending last draws the new widget on top.
        return anotar(estado, estado.elementos).copy(
            elementos = estado.elementos + nuevo,
            seleccionadoId = nuevo.id,
            panelDeId = nuevo.id,
            tiposALaVista = false,
            // El alta ya quedó anotada, pero el primer ajuste en su panel anota otra vez.
            anotadoEnElPanel = false,
        )
    }

    /**
     * Anotar en el historial (Ctrl+Z) la capa [antes] — llamar con la foto de lo que había ANTES
     * del acto, no con el estado ya mutado. Vacía la pila de rehechos.
     */
    fun anotar(estado: EstadoDelEditor, antes: List<ElementoDeLaCapa>): EstadoDelEditor =
        estado.copy(pasado = (estado.pasado + listOf(antes)).takeLast(TOPE_DEL_HISTORIAL), futuro = emptyList())

    /**
     * El fin de un arrastre: anota [antes] —la foto del comienzo del gesto— SOLO si la capa
     * cambió de verdad. Un toque-y-suelta la deja igual y no ensucia el historial.
     */
    fun soltarElArrastre(estado: EstadoDelEditor, antes: List<ElementoDeLaCapa>): EstadoDelEditor =
        if (antes == estado.elementos) estado else anotar(estado, antes)

    /**
     * Reemplazar el widget con el valor ajustado desde su panel. El primer ajuste con el panel
     * abierto anota la capa anterior; los siguientes ya no, hasta que el panel se cierre o cambie.
     */
    fun ajustarEnElPanel(estado: EstadoDelEditor, nuevo: ElementoDeLaCapa): EstadoDelEditor {
        // Si el panel ya quedó anotado, no se anota otra vez.
        val base = if (!estado.anotadoEnElPanel) anotar(estado, estado.elementos) else estado
        // Setting the flag after the first adjustment keeps later adjustments in the same open
        // panel from each adding a history entry.
        return reemplazar(base, nuevo).copy(anotadoEnElPanel = true)
    }

    /**
     * Deshacer (Ctrl+Z): vuelve a la última capa anotada, y la capa presente pasa a la pila de
     * rehechos. Nada si no hay historial.
     */
    fun deshacer(estado: EstadoDelEditor): EstadoDelEditor {
        // With empty history the state is returned unchanged, flag included.
        val anterior = estado.pasado.lastOrNull() ?: return estado
        // conLaCapa reconciles the selection and panel with the restored layer. The flag it keeps
        // is then forced to false.
        val posible = conLaCapa(estado, anterior)
        // The present layer goes onto futuro. takeLast drops the oldest entries past
        // TOPE_DEL_HISTORIAL, so at most 50 are kept.
        return posible.copy(
            pasado = estado.pasado.dropLast(1),
            futuro = (estado.futuro + listOf(estado.elementos)).takeLast(TOPE_DEL_HISTORIAL),
            anotadoEnElPanel = false,
        )
    }

    /** Rehacer: la última capa deshecha, y la capa presente vuelve a la pila de deshechos. */
    fun rehacer(estado: EstadoDelEditor): EstadoDelEditor {
        val siguiente = estado.futuro.lastOrNull() ?: return estado
        // Same reconciliation as deshacer, in the other direction. The present layer goes onto
        // pasado under the same 50 cap.
        val posible = conLaCapa(estado, siguiente)
        return posible.copy(
            pasado = (estado.pasado + listOf(estado.elementos)).takeLast(TOPE_DEL_HISTORIAL),
            futuro = estado.futuro.dropLast(1),
            anotadoEnElPanel = false,
        )
    }

    /**
     * Borrar el elemento [id] de la capa, soltando su selección y su panel. SÍ se anota en el
     * historial.
     */
    fun quitar(estado: EstadoDelEditor, id: String): EstadoDelEditor {
        // Removing an absent id records nothing in history.
        if (estado.elementos.none { it.id == id }) return estado
        // Foto ANTES de quitar el elemento.
        val base = anotar(estado, estado.elementos)
        val panel = estado.panelDeId?.takeIf { it != id }
        // Unlike conLaCapa, removing the selected widget leaves no selection. Another widget's
        // open panel stays open with its flag.
        return base.copy(
            elementos = estado.elementos.filterNot { it.id == id },
            seleccionadoId = estado.seleccionadoId?.takeIf { it != id },
            panelDeId = panel,
            anotadoEnElPanel = estado.anotadoEnElPanel && panel != null,
        )
    }

    /**
     * Traer el elemento al frente: lo pasa al final de la lista (se dibuja encima de todo). SÍ
     * se anota en el historial.
     */
    fun traerAdelante(estado: EstadoDelEditor, id: String): EstadoDelEditor {
        val elemento = estado.elementos.find { it.id == id } ?: return estado
        // Already in front means no reorder and no history entry. last() cannot throw here,
        // because find already found the element.
        if (estado.elementos.last().id == id) return estado
        // Foto ANTES del reorden.
        val base = anotar(estado, estado.elementos)
        return base.copy(elementos = estado.elementos.filterNot { it.id == id } + elemento)
    }

    /**
     * Duplicar un carrusel: mismo contenido, corrido [CORRIMIENTO_DE_LA_COPIA] abajo a la derecha
     * y con id propio; la copia queda seleccionada. SÍ se anota en el historial. Sin efecto si
     * [id] no es un carrusel de la capa.
     */
    fun duplicar(estado: EstadoDelEditor, id: String): EstadoDelEditor {
        // Only carousels duplicate. A marker or an unknown id returns the state unchanged.
        val original = estado.elementos.find { it.id == id } as? Carrusel ?: return estado
        // Offset example: x 0.40, y 0.20 becomes 0.43, 0.23 before acotado().
        val copia = original.copy(
            id = Carrusel.idLibre(estado.elementos.map { it.id }),
            lugar = original.lugar.copy(
                x = original.lugar.x + CORRIMIENTO_DE_LA_COPIA,
                y = original.lugar.y + CORRIMIENTO_DE_LA_COPIA,
            ).acotado(),
        )
        // The copy is selected with its panel closed, unlike agregar, which opens the panel.
        return anotar(estado, estado.elementos).copy(
            elementos = estado.elementos + copia,
            seleccionadoId = copia.id,
            panelDeId = null,
            anotadoEnElPanel = false,
        )
    }

    /** Soltar toda selección: sin seleccionado, sin panel y sin los tipos a la vista. */
    fun deseleccionar(estado: EstadoDelEditor): EstadoDelEditor =
        estado.copy(seleccionadoId = null, panelDeId = null, tiposALaVista = false, anotadoEnElPanel = false)

    /** Un lugar de este tamaño, centrado en el lienzo y acotado a él. */
    fun lugarCentrado(ancho: Float, alto: Float): LugarEnElCuadro =
        LugarEnElCuadro(x = 0.5f - ancho / 2f, y = 0.5f - alto / 2f, ancho = ancho, alto = alto).acotado()
}
