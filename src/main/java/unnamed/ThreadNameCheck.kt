package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference that checks the current thread name against "Firebase Background Thread #".
 */
internal class ThreadNameCheck(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Boolean {

    override fun invoke(): Boolean {
        // The bound receiver must be the ThreadFactoryHolder companion; any other receiver fails
        // this cast.
        val currentName = (receiver as ThreadFactoryHolder.Companion).currentThreadName()
        return currentName.r("Firebase Background Thread #")
    }
}
