package unnamed

import kotlin.SubclassOptInRequired

// Implementing this interface requires opting in to [SubclassingOptIn].
@SubclassOptInRequired(SubclassingOptIn::class)
public interface OptInFlow<out T> : Flow<T>
