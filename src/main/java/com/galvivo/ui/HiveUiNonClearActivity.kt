package com.galvivo.ui

/**
 * HiveUiActivity for screens that cover the game entirely (opaque window, display cutout kept
 * clear); HiveUiActivity.start picks it for an intent flagged IS_HIVE_UI_NOT_CLEAR_BACKGROUND.
 */
class HiveUiNonClearActivity : HiveUiActivity()
