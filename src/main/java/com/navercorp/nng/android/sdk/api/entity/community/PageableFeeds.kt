/*
 * Wraps one page of SimpleFeed items and their total count by passing all three straight to
 * Pageable.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import com.navercorp.nng.android.sdk.api.entity.paging.Page
import com.navercorp.nng.android.sdk.api.entity.paging.Pageable

class PageableFeeds(page: Page, totalCount: Int, data: List<SimpleFeed>) :
    Pageable<SimpleFeed>(page, totalCount, data)
