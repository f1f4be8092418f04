/*
 * Prints text where indent and outdent move a level counter, and each newline writes the
 * configured indentation that many times.
 */
package unnamed

/**
 * Printer that starts each new line with the current indentation.
 */
class IndentingPrinter(
    writer: OutputWriter,
    val config: JsonCodec
) : Printer(writer) {
    var indentLevel = 0

    override fun newline() {
        printedSomething = false
        writer.write("\n")
        repeat(indentLevel) { printText(config.config.indentation) }
    }

    /**
     * A set printedSomething is cleared and the newline is skipped; indent sets it, so the first
     * call after indent writes no line break.
     */
    override fun newlineIfNeeded() {
        if (printedSomething) {
            printedSomething = false
            return
        }
        newline()
    }

    override fun overSpace() {
        printChar(' ')
    }

    override fun outdent() {
        indentLevel--
    }

    override fun indent() {
        printedSomething = true
        indentLevel++
    }
}
