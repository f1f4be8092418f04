// Stand-in for Huawei's task library (HMS, not served by any registry): an answer that has either
// succeeded with a result or failed with an exception; listeners hear it when they are added.
package com.huawei.hmf.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> private constructor(private val value: T?, val exception: Exception?) {
    val isSuccessful: Boolean get() = exception == null

    @Suppress("UNCHECKED_CAST")
    val result: T get() = value as T

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> = apply {
        if (exception == null) listener.onSuccess(result)
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> = apply {
        exception?.let { listener.onFailure(it) }
    }

    companion object {
        fun <T> failed(exception: Exception) = Task<T>(null, exception)
    }
}
