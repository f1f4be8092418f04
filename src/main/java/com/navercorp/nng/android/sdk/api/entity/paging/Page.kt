/*
 * Tracks a paging position by its next-page parameters, with FIRST_PAGE and END_PAGE as shared
 * markers.
 */
package com.navercorp.nng.android.sdk.api.entity.paging

@Suppress("MemberVisibilityCanBePrivate")
class Page(
    val next: Map<String, String>?,
) {
    /**
     * Paging has ended exactly when next is null; FIRST_PAGE holds an empty map, so it never
     * counts as ended.
     */
    val isEndNextPage: Boolean get() = (this != FIRST_PAGE && next == null) || this == END_PAGE

    companion object {
        val FIRST_PAGE = Page(emptyMap())
        val END_PAGE = Page(null)
    }
}
