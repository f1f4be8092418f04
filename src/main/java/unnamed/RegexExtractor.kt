/*
 * Extracts the first capture group of RegexHolder.pattern from the string returned by an
 * extractor's fetchValue().
 */
package unnamed

internal interface RegexExtractor {

    public fun fetchValue(): Any? {
        return null
    }

    public suspend fun requestValue(): Any?

    public suspend fun fetchFallback(): Any?

    companion object {

        val preloadedPattern = RegexHolder.pattern

        suspend fun extractMatch(extractor: RegexExtractor): String? {
            // A null value or no match gives null; the default fetchValue() returns null.
            return (extractor.fetchValue() as String?)?.let {
                RegexHolder.pattern.find(it)?.destructured?.component1()
            }
        }
    }
}
