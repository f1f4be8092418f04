package unnamed

/**
 * Reads the `kotlinx.coroutines.flow.defaultConcurrency` system property
 * (default 16, allowed range 1..Int.MAX_VALUE) and stores the value read.
 */
@JvmField
val DEFAULT_CONCURRENCY: Int = run {
    // The bounds are passed as Long, so Int.MAX_VALUE is widened to match the default.
    systemProp(
        "kotlinx.coroutines.flow.defaultConcurrency",
        16L,
        1L, Int.MAX_VALUE.toLong()
    ).toInt()
}
