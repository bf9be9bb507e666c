package dev.lanrorel.livestudio.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import dev.lanrorel.livestudio.core.OverlayItem
import dev.lanrorel.livestudio.core.OverlaySet
import dev.lanrorel.livestudio.core.OverlayTemplate

/**
 * Compositor de overlays sobre un [FrameLayout]: mantiene una vista por cada overlay del
 * [OverlaySet], creada con el [OverlayViewBinder], y la da de alta, de baja o la actualiza
 * junto con el set.
 */
class OverlayCompositor(
    private val binder: OverlayViewBinder,
    private val set: OverlaySet = OverlaySet()
) {

    private var container: FrameLayout? = null
    /**
     * Keyed by overlay id and kept in mount order. A view exists only after a container is
     * attached.
     */
    private val views = LinkedHashMap<String, View>()

    /**
     * Adjunta el [FrameLayout] donde se montan las vistas: lo vacía y vuelve a montar
     * todos los overlays del set.
     */
    fun attach(container: FrameLayout) {
        this.container = container
        // Clearing the container and the map before remounting keeps a repeated attach or restore
        // from leaving duplicate or stale views.
        container.removeAllViews()
        views.clear()
        set.all().forEach { mount(it) }
    }

    /**
     * Alta de un overlay: agrega [item] al set y, si ya hay un [FrameLayout] adjuntado,
     * lo monta al vuelo sin esperar al próximo `attach`.
     * Devuelve false si el set no aceptó el overlay.
     */
    fun add(item: OverlayItem): Boolean {
        if (!set.add(item)) return false
        // Mounts the set's stored copy when findById finds it, and falls back to the item passed
        // in.
        val added = set.findById(item.id) ?: item
        mount(added)
        return true
    }

    fun removeByTag(tag: String): Boolean {
        val removed = set.removeByTag(tag) ?: return false
        // The container is only touched if a view was actually mounted for the removed overlay.
        views.remove(removed.id)?.let { container?.removeView(it) }
        return true
    }

    fun all(): List<OverlayItem> = set.all()

    /**
     * Reemplaza de una el OverlaySet entero. Si hay un container adjunto, se vuelve a
     * montar todo el conjunto restaurado, exactamente como hace [attach].
     */
    fun restore(items: List<OverlayItem>) {
        set.replaceAll(items)
        // With no container attached, only the set changes, and the views are built on the next
        // attach.
        container?.let { attach(it) }
    }

    /**
     * Aplica [OverlayTemplate.render] a cada template de texto con [variables] y escribe el
     * resultado en la vista montada, por id — sin tocar el template en sí.
     */
    fun renderText(variables: Map<String, String>) {
        set.all().forEach { item ->
            if (item.template.isEmpty()) return@forEach
            // Overlays with no mounted view, such as before any attach, are skipped.
            val view = views[item.id] ?: return@forEach
            binder.applyText(view, OverlayTemplate.render(item.template, variables).text)
        }
    }

    /** La vista ya montada de un overlay por su tag, o null si no hay una. */
    fun findViewByTag(tag: String): View? {
        val target = set.findByTag(tag) ?: return null
        return views[target.id]
    }

    /** Prende o apaga un overlay en el OverlaySet y, si está montada, su vista. */
    fun updateVisibility(tag: String, visible: Boolean) {
        // When toggle returns false, the view's visibility is left as it was.
        if (!set.toggle(tag, visible)) return
        val target = set.findByTag(tag) ?: return
        views[target.id]?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun mount(item: OverlayItem) {
        // Before attach this is a no-op, and attach later mounts everything from the set.
        val parent = container ?: return
        // La vista concreta la decide el binder.
        val view = binder.create(item)
        view.visibility = if (item.visible) View.VISIBLE else View.GONE
        views[item.id] = view
        parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
