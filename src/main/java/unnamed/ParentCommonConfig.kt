package unnamed

/**
 * Each field is read from the JSON key named in its JsonKey annotation. JvmField exposes each one
 * as a plain field.
 */
internal data class ParentCommonConfig(

    /**
     * The URLs for NoFill events.
     */
    @JvmField
    @field:JsonKey("nofill_urls") val noFillUrls: List<String>,

    /**
     * The duration between refresh calls in seconds.
     */
    @JvmField
    @field:JsonKey("refresh_interval") val refreshIntervalInSeconds: Long,

    /**
     * The query ID used for requesting.
     */
    @JvmField
    @field:JsonKey("gws_query_id") val gwsQueryId: String,

    @JvmField
    @field:JsonKey("response_info_extras") val responseInfoExtras: HashedKey,
)
