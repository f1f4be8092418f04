/*
 * Holds the text, image URLs, alignment flag and button labels and URLs that one review popup
 * shows.
 */
package com.galvivo.promotion.ui.customreview

data class CustomReview(
    val title: String,

    val msg: String,

    val portImage: String,
    val landImage: String,
    val imageAlignmentRight: Boolean,

    val customButtonMsg: String,
    val customButtonUrl: String,

    val reviewButtonMsg: String,
    val reviewButtonUrl: String,
)
