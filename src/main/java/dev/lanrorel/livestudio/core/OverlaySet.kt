package dev.lanrorel.livestudio.core

/**
 * Conjunto de overlays con invariantes: a lo sumo un overlay por id y por
 * tag; un overlay sin ancla recibe la primera libre.
 */
class OverlaySet {

    private val items = LinkedHashMap<String, OverlayItem>()

    /** Agrega salvo que ya exista el id o el tag. Sin ancla → la primera libre. */
    fun add(item: OverlayItem): Boolean {
        // The first item wins; a later duplicate id or tag is rejected, not merged.
        if (item.id in items) return false
        if (items.values.any { it.tag == item.tag }) return false
        // The free anchor depends on the anchors already present, so insertion order decides who
        // gets which.
        val anchored = if (item.anchor != null) item
        else item.copy(anchor = OverlayAnchor.firstFree(items.values.mapNotNull { it.anchor }))
        items[anchored.id] = anchored
        return true
    }

    fun removeByTag(tag: String): OverlayItem? =
        findByTag(tag)?.also { items.remove(it.id) }

    fun findByTag(tag: String): OverlayItem? = items.values.firstOrNull { it.tag == tag }

    fun findById(id: String): OverlayItem? = items[id]

    fun toggle(tag: String, visible: Boolean): Boolean {
        val item = findByTag(tag) ?: return false
        // Same key, so the LinkedHashMap keeps the item's original position.
        items[item.id] = item.copy(visible = visible)
        return true
    }

    fun all(): List<OverlayItem> = items.values.toList()

    /**
     * Goes through add: duplicates in the list are silently dropped, and anchorless items get
     * anchors in list order.
     */
    fun replaceAll(restored: List<OverlayItem>) {
        items.clear()
        restored.forEach { add(it) }
    }
}
