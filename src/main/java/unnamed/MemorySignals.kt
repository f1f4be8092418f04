/*
 * Holds four optional memory readings, each serialized under the JSON key given by its JsonName
 * annotation. equals and hashCode compare all four fields by value, with null fields hashing to 0
 * and the hash multiplied by 31 per field. toString labels fields with names that differ from both
 * the properties and the JSON keys.
 */
package unnamed

class MemorySignals(
    @field:JsonName("runtime_free") @JvmField var runtimeFree: Long? = null,
    @field:JsonName("runtime_max") @JvmField var runtimeMax: Long? = null,
    @field:JsonName("runtime_total") @JvmField var runtimeTotal: Long? = null,
    @field:JsonName("web_view_count") @JvmField var webViewCount: Int? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MemorySignals) return false
        if (runtimeFree != other.runtimeFree) return false
        if (runtimeMax != other.runtimeMax) return false
        if (runtimeTotal != other.runtimeTotal) return false
        if (webViewCount != other.webViewCount) return false
        return true
    }

    override fun hashCode(): Int {
        var result = runtimeFree?.hashCode() ?: 0
        result = result * 31 + (runtimeMax?.hashCode() ?: 0)
        result = result * 31 + (runtimeTotal?.hashCode() ?: 0)
        result = result * 31 + (webViewCount?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "MemorySignals(runtimeFreeMemory=" + runtimeFree + ", runtimeMaxMemory=" + runtimeMax +
            ", runtimeTotalMemory=" + runtimeTotal + ", webviewCount=" + webViewCount + ")"
}
