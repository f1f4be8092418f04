/*
 * Drives collection of upstream into a shared sink according to a start policy. The immediate
 * preset collects at once, and the first-subscriber preset first waits for a positive subscriber
 * count. Any other policy turns subscriber counts into SharingMode commands that start collection,
 * do nothing, or reset the sink.
 */
package unnamed

import kotlin.coroutines.EmptyCoroutineContext

suspend fun flowCollectLambda(started: ResultMapper, upstream: tg1<Any?>, shared: StateSink<Any?>, initialValue: Any?) {
        when {
            started === ResultMapper.presets.immediate -> upstream.collect(shared)
            started === ResultMapper.presets.onFirstSubscriber -> {
                // waits until there is at least one subscriber
                FlowQueries.firstMatching(shared.subscriberCount()) { count: Int ->
                  count > 0
                }
                upstream.collect(shared)
            }
            else -> {
                // Commands come from the policy reacting to the sink's subscriber count, passed
                // through dropRepeats before they are acted on.
                val commands = FlowDistinct.dropRepeats(started.commands(shared.subscriberCount()))
                val onCommand: suspend (SharingMode) -> Unit = { command ->
                    // commands are told apart by their position in SharingMode
                    when (command.ordinal) {
                        0 -> upstream.collect(shared)
                        1 -> {}
                        // With no initial value (the marker), the cache is cleared; otherwise the
                        // sink is set back to initialValue.
                        2 -> if (initialValue === EmptyValue.marker) {
                            shared.resetCache()
                        } else {
                            shared.emitNow(initialValue)
                        }
                        else -> WhenErrors.noBranch()
                    }
                }

                FlowBuffers.withBuffer(
                    LatestTransformFlow(EmitLatestBlock(onCommand, null), commands, EmptyCoroutineContext, -2, OverflowPolicy.SUSPEND),
                    0
                ).collect(DiscardingCollector.instance)
                return
            }
        }

        return
    }
