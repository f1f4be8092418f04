/*
 * Holds one page of results: its items, paging position and total count.
 */
package com.navercorp.nng.android.sdk.api.entity.paging

@Suppress("unused")
open class Pageable<T>(
    val page: Page,
    val totalCount: Int = 0,
    val data: List<T>?,
)
