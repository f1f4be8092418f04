/*
 * Runs execute inside a closeable from hs3.a, which use closes on every exit. Before execute runs,
 * a gh3 built from dispatcher() is stored; an i01 result is passed to xs3.a. On failure, b always
 * gets the error and a gets it only for non-cancellations. The error is then rethrown:
 * ControlFlowError and w01 unchanged, timeouts as i21, other cancellations as wz0, and everything
 * else as b01.
 */
package unnamed

import dramerex.b01
import dramerex.gh3
import dramerex.hs3
import dramerex.i01
import dramerex.i21
import dramerex.s11
import dramerex.w01
import dramerex.wz0
import dramerex.xs3
import dramerex.y11

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal interface SuspendableTask<R : AdResult> {
    suspend operator fun invoke(): R {
        return runWithCloseable()
    }

    private suspend fun runWithCloseable(): R {
        var taskResult: R
        hs3.a(s11.CUI_NAME_SIGNAL, emptyList(), true).use { closeable ->
            try {
                hs3.a().e().t = gh3(dispatcher(), 6)

                taskResult = execute()

                if (taskResult is i01) {
                    xs3.a(taskResult as i01, false)
                }

            } catch (e: Throwable) {
                closeable.b(e)
                when (val error = e) {
                    is ControlFlowError -> throw error
                    is TimeoutCancellationException, is CancellationException -> {}
                    else -> closeable.a(error)
                }
                // Timeout must be tested first: TimeoutCancellationException extends
                // CancellationException and would otherwise become wz0.
                when (e) {
                    is TimeoutCancellationException -> throw i21(e)
                    is CancellationException -> throw wz0(e)
                    is w01 -> throw e
                    else -> throw b01(e)
                }
            }
        }
        return taskResult
    }

    fun dispatcher(): y11

    suspend fun execute(): R
}
