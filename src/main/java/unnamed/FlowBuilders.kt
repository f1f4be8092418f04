package unnamed

/**
 * Flow를 변환한 새로운 Flow 객체를 생성한다.
 */
fun <T, R> ValueSource<T>.flowMap(transform: suspend (T) -> R) = TransformingFlow(this, transform)
