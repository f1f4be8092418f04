package unnamed

/**
 * Pool size read from the system property `kotlinx.serialization.json.pool.size`.
 * Falls back to 2 * 1024 * 1024 when the property is missing, unreadable or not a number.
 */
public object JsonPoolConfig {
    /**
     * Read once when the object initialises; the default is 2097152.
     */
    @JvmField
    public val poolSize: Int = runCatching {
        System.getProperty("kotlinx.serialization.json.pool.size")?.toIntOrNull()
    }.getOrNull() ?: 2 * 1024 * 1024
}
