/*
 * Turns overlay item lists into text and parses that text back. Each item becomes one line of
 * seven fields, escaped through FieldCodec and joined by '|'. Decoding reads line by line through
 * decodeLine, which drops any line it cannot read instead of failing, so a damaged line loses only
 * that item. It tells three line layouts apart by the field count and by whether fields 4 and 5
 * parse as floats.
 */
package dev.lanrorel.livestudio.core

/** Codifica presets a texto multilínea y los decodifica en best-effort. */
object OverlayPresetCodec {

    /**
     * Null optional values are written as empty fields and visibility as 1 or 0; decodeLine turns
     * empty fields back into null.
     */
    fun encode(items: List<OverlayItem>): String =
        items.joinToString("\n") { item ->
            listOf(
                escape(item.id),
                escape(item.tag),
                escape(item.template),
                escape(item.animationName.orEmpty()),
                escape(item.imageName.orEmpty()),
                escape(item.anchor?.name.orEmpty()),
                if (item.visible) "1" else "0",
            ).joinToString(FIELD_SEP.toString())
        }

    fun decode(text: String): List<OverlayItem> =
        if (text.isEmpty()) emptyList()
        else text.split(ITEM_SEP).mapNotNull(::decodeLine)

    private fun decodeLine(line: String): OverlayItem? {
        if (line.isEmpty()) return null
        val fields = line.splitFields()
        // A line with any field count other than 7 or 8 is dropped.
        if (fields.size != FIELD_COUNT && fields.size != FIELD_COUNT_WITH_IMAGE) return null
        val id = unescape(fields[0])
        val tag = unescape(fields[1])
        // A line with an empty id or tag is dropped.
        if (id.isEmpty() || tag.isEmpty()) return null
        val template = unescape(fields[2])
        val animationName = unescape(fields[3]).ifEmpty { null }
        // With eight fields, the image comes from field 4, fields 5 and 6 are skipped, the anchor
        // stays null and visibility comes from field 7.
        return if (fields.size == FIELD_COUNT_WITH_IMAGE) {
            val imageName = unescape(fields[4]).ifEmpty { null }
            OverlayItem(
                id, tag, template,
                animationName = animationName,
                imageName = imageName,
                anchor = null,
                visible = fields[7] == "1",
            )
        } else if (fields[4].toFloatOrNull() != null && fields[5].toFloatOrNull() != null) {
            // Formato con coordenadas numéricas: sin imagen ni ancla.
            OverlayItem(
                id, tag, template,
                animationName = animationName,
                imageName = null,
                anchor = null,
                visible = fields[6] == "1",
            )
        } else {
            // This is the seven-field layout that encode writes. For example, "a|b|t||img|Z|0"
            // gives image img and a hidden item, and the anchor is null unless Z names an entry.
            val imageName = unescape(fields[4]).ifEmpty { null }
            val anchor = parseAnchor(fields[5])
            OverlayItem(
                id, tag, template,
                animationName = animationName,
                imageName = imageName,
                anchor = anchor,
                visible = fields[6] == "1",
            )
        }
    }

    /**
     * Only an exact name match counts, so empty or unknown names give null.
     */
    private fun parseAnchor(name: String): OverlayAnchor? =
        OverlayAnchor.entries.firstOrNull { it.name == name }

    private const val FIELD_SEP = '|'
    private const val ITEM_SEP = '\n'
    private const val FIELD_COUNT = 7
    private const val FIELD_COUNT_WITH_IMAGE = 8

    private fun escape(value: String): String = FieldCodec.escape(value)

    private fun unescape(value: String): String = FieldCodec.unescape(value)

    private fun String.splitFields(): List<String> = FieldCodec.split(this)
}
