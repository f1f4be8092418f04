package com.galvivo.promotion.ui.model

/** The texts and store link of the Hive review popup. */
data class Review(
    val title: String,
    val msg: String,
    val ok: String,
    val no: String,
    val next: String,
    val url: String
)
