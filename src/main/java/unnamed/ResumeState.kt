package unnamed

internal class ResumeState(cause: Throwable?, handled: Boolean) : CompletionState(cause, handled) {
    /**
     * Updated atomically through resumedOffset; the field name string below must match this
     * declaration exactly.
     */
    @Volatile
    private var `_resumed$volatile`: Int = 0

    companion object {
        // Offset of the volatile field, used for atomic updates through Unsafe
        @JvmField
        val resumedOffset: Long = UnsafeAccess.unsafe.objectFieldOffset(
            ResumeState::class.java.getDeclaredField("_resumed\$volatile")
        )
    }

}
