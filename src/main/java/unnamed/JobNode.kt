/*
 * Base for nodes attached to a job, where a node can be the job's whole state or an entry in the
 * job's node list. dispose re-reads the job state. If the job holds a list, the node unlinks
 * itself from it; if the node itself is the state, the job returns to its empty active state;
 * otherwise nothing changes.
 */
package unnamed

internal abstract class AttachedJobNode : NodeBase(), Disposable, IncompleteState {
    /**
     * Reference to the job this node is attached to.
     */
    lateinit var job: JobState

    /**
     * As the job's sole state, a node acts as an active state with no list.
     */
    override val list: JobNodeList?
        get() = null

    override val isActive: Boolean
        get() = true

    open val parent: CoroutineJob
        get() = job

    override fun dispose() {
        val currentJob = job
        while (true) {
            val state = currentJob.state
            if (state !is AttachedJobNode) {
                if (state is IncompleteState && state.list != null) {
                    // Unlink this node from the list it belongs to.
                    while (true) {
                        val nextNode = next
                        // The node is already removed or linked only to itself, so there is
                        // nothing to unlink.
                        if (nextNode is RemovedMarker) {
                            return
                        }
                        if (nextNode === this) {
                            return
                        }
                        nextNode as NodeBase
                        val unsafe = UnsafeHolder.unsafe
                        var removed = unsafe.getObjectVolatile(nextNode, NodeBase.REMOVED_REF_OFFSET) as RemovedMarker?
                        if (removed == null) {
                            removed = RemovedMarker(nextNode)
                            unsafe.putObjectVolatile(nextNode, NodeBase.REMOVED_REF_OFFSET, removed)
                        }
                        do {
                            // Swapping next for the marker flags this node removed. The loop
                            // retries while next is unchanged and rereads it otherwise.
                            if (unsafe.compareAndSwapObject(this, NodeBase.NEXT_OFFSET, nextNode, removed)) {
                                nextNode.correctPrev()
                                return
                            }
                        } while (unsafe.getObjectVolatile(this, NodeBase.NEXT_OFFSET) === nextNode)
                    }
                }
                return
            }
            if (state !== this) {
                return
            }
            // This node is the job's only state: reset the job to its empty active state.
            val unsafe = UnsafeHolder.unsafe
            // If the state changed so that the swap fails, the outer loop re-examines the new
            // state.
            do {
                if (unsafe.compareAndSwapObject(currentJob, JobState.STATE_OFFSET, state, JobStates.EMPTY_ACTIVE)) {
                    return
                }
            } while (unsafe.getObjectVolatile(currentJob, JobState.STATE_OFFSET) === state)
        }
    }

    abstract fun isComplete(): Boolean
    abstract fun onCancelled(cause: Throwable)

    override fun toString(): String =
            "${javaClass.simpleName}@${DebugStrings.hexAddress(this)}[job@${DebugStrings.hexAddress(job)}]"
}
