/*
 * Handles a request from its headers and input, and returns any result or null.
 */
package unnamed

interface RequestProcessor {
    fun process(headerMap: Map<*, *>,
                requestStream: ProcessorInput,
                headerMapSetter: ProcessorContext.Entry,
                responseStreamSetter: ProcessorCallback): Any?

}
