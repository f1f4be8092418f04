/*
 * Finds two vertically stacked pairs of pixel-run patterns in a BitImage and returns their corner
 * points. decodePatterns runs findPatternPair twice and spreads each run's four points into an
 * eight-slot array. The first run uses GUARD_PATTERN_WIDTHS from the origin. The second uses
 * MIDDLE_PATTERN_WIDTHS from the first pair's top end point. findPatternPair finds a matching row,
 * climbs to its top and follows it down, while findGuardPattern matches one row and
 * patternVariance scores it.
 */
package unnamed

import com.google.android.gms.internal.consent_sdk.zzqp
import kotlin.math.abs

object FinderPatternDetector : zzqp{
     /**
      * Slots for the top start, top end, bottom start and bottom end points, in the order
      * findPatternPair returns them. SECOND_PAIR_ORDER does the same for the second pair.
      */
     @JvmField
     val FIRST_PAIR_ORDER = intArrayOf(0, 4, 1, 5)

     @JvmField
     val SECOND_PAIR_ORDER = intArrayOf(6, 2, 7, 3)

     /**
      * Relative run widths, starting with a run of set pixels; they add up to 17 units.
      */
     @JvmField
     val GUARD_PATTERN_WIDTHS = intArrayOf(
        8, 1, 1, 1, 1, 1, 1, 3
    )

     @JvmField
     val MIDDLE_PATTERN_WIDTHS = intArrayOf(
        7, 1, 1, 3, 1, 1, 1, 2, 1
    )

     @JvmStatic
     fun decodePatterns(image: BitImage): ArrayList<Array<PatternPoint?>> {
        val matrixHeight = image.height
        val list: ArrayList<Array<PatternPoint?>> = arrayListOf()
        if (matrixHeight <= 0) {
            return list
        }

        val matrixWidth = image.width
        var rowNumber = 0
        var startX = 0
        val finderPattern: Array<PatternPoint?> = Array(8) { null }

        val guardPatternStart1 = findPatternPair(image, matrixHeight, matrixWidth, 0, 0, GUARD_PATTERN_WIDTHS)
        for (i in 0..3) {
            finderPattern[FIRST_PAIR_ORDER[i]] = guardPatternStart1[i]
        }

        // The second search starts at the first pair's top end x and top row, or at 0,0 when no
        // first pair was found.
        if (finderPattern[4] != null) {
            startX = finderPattern[4]!!.x.toInt()
            rowNumber = finderPattern[4]!!.y.toInt()
        }
        val guardPatternStart2 = findPatternPair(image, matrixHeight, matrixWidth, rowNumber, startX, MIDDLE_PATTERN_WIDTHS)
        for (i in 0..3) {
            finderPattern[SECOND_PAIR_ORDER[i]] = guardPatternStart2[i]
        }

        // At most one entry is returned. It is kept if either the first pair's top start or the
        // second pair's bottom end exists.
        if ((finderPattern[0] != null) or (finderPattern[3] != null)) {
            list.add(finderPattern)
        }

        return list
    }

     @JvmStatic
     fun findPatternPair(image: BitImage, height: Int, width: Int, startRow: Int, startX: Int, pattern: IntArray): Array<PatternPoint?>
    {
        val result: Array<PatternPoint?> =  Array(4) { null }

        var found = false
        val counters = IntArray(pattern.size)
        var rowNumber = startRow
        var firstRow = startRow
        // Probes every fifth row. If none matches, firstRow ends at or past height and the span
        // check below leaves the result empty.
        while (true) {
            if (rowNumber >= height) {
                firstRow = rowNumber
                break
            }
            val foundPatternStart = findGuardPattern(image, startX, rowNumber, width, pattern, counters)
            if (foundPatternStart != null) {
                var patternStart: IntArray = foundPatternStart
                // Move up to the first row that still holds the pattern.
                while (true) {
                    firstRow = rowNumber
                    if (firstRow <= 0) {
                        break
                    }
                    rowNumber = firstRow - 1
                    // Steps up one row at a time, so a hit on row 10 that also matches rows 9 to 7
                    // gives firstRow 7.
                    patternStart = findGuardPattern(image, startX, rowNumber, width, pattern, counters) ?: break
                }
                result[0] = PatternPoint(patternStart[0].toFloat(), firstRow.toFloat())
                result[1] = PatternPoint(patternStart[1].toFloat(), firstRow.toFloat())
                found = true
                break
            }
            rowNumber += 5
        }
        rowNumber = firstRow + 1
        if (found) {
            var skippedRowCount = 0
            var previousPatternStart = intArrayOf(result[0]!!.x.toInt(), result[1]!!.x.toInt())
            // Follows the pattern down and accepts a row only if both ends moved less than 5
            // pixels. Up to 26 failing rows in a row are tolerated.
            while (rowNumber < height) {
                val nextPatternStart = findGuardPattern(image, previousPatternStart[0], rowNumber, width, pattern, counters)
                if (nextPatternStart != null &&
                    abs(previousPatternStart[0] - nextPatternStart[0]) < 5 &&
                    abs(previousPatternStart[1] - nextPatternStart[1]) < 5)
                {
                    previousPatternStart = nextPatternStart
                    skippedRowCount = 0
                } else {
                    if (skippedRowCount > 25) {
                        break
                    }
                    skippedRowCount++
                }
                rowNumber++
            }
            // Returns to the last accepted row. For example, a match on row 40 with failures on
            // rows 41 to 66 breaks on row 67 with 26 skips, and 67 - 27 = 40.
            rowNumber -= skippedRowCount + 1
            result[2] = PatternPoint(previousPatternStart[0].toFloat(), rowNumber.toFloat())
            result[3] = PatternPoint(previousPatternStart[1].toFloat(), rowNumber.toFloat())
        }
        // A pair spanning fewer than 10 rows below its top row is dropped entirely.
        if (rowNumber - firstRow < 10) {
            result.fill(element = null)
        }
        return result
    }

     @JvmStatic
     fun findGuardPattern(
        image: BitImage,
        startX: Int,
        y: Int,
        endX: Int,
        pattern: IntArray,
        counters: IntArray
    ): IntArray? {
        counters.fill(element = 0, fromIndex = 0, toIndex = counters.size)
        var patternStart = startX
        var pixelDrift = 0

        // Backs up at most 3 pixels while the pixel is set, so a slightly shifted start column
        // still takes in the whole first run.
        while (image[patternStart, y] && (patternStart > 0) && (pixelDrift++ < 3)) {
            patternStart--
        }

        var x = patternStart
        var counterPosition = 0
        val patternLength = pattern.size
        var isWhite = false
        while (x < endX) {
            // Even slots count set pixels and odd slots count unset ones. A color change either
            // opens the next slot or, once every slot is filled, tests the window.
            if (image[x, y] != isWhite) {
                counters[counterPosition]++
            } else {
                if (counterPosition == patternLength - 1) {
                    if (patternVariance(counters, pattern) < 0.42f) {
                        return intArrayOf(patternStart, x)
                    }
                    // On a miss the window slides by two runs, which keeps slot 0 on a set run,
                    // and the start moves past those runs.
                    patternStart += counters[0] + counters[1]
                    System.arraycopy(counters, 2, counters, 0, counterPosition- 1)
                    counters[counterPosition- 1] = 0
                    counters[counterPosition] = 0
                    counterPosition--
                } else {
                    counterPosition++
                }
                counters[counterPosition] = 1
                isWhite = !isWhite
            }
            x++
        }

        // At the row's end the last run is still open, so the end reported is endX - 1.
        return if ((counterPosition == patternLength - 1) && (patternVariance(counters, pattern) < 0.42f)) {
            intArrayOf(patternStart, x- 1)
        } else null
    }

    @JvmStatic
    fun patternVariance(counters: IntArray, pattern: IntArray): Float {
        val numOfCounters = counters.size
        var total = 0
        var patternLength = 0
        for (i in 0 until numOfCounters) {
            total += counters[i]
            patternLength += pattern[i]
        }
        if (total < patternLength) {
            return Float.POSITIVE_INFINITY
        }
        // For example, GUARD_PATTERN_WIDTHS sum to 17, and counters 16,2,2,2,2,2,3,5 total 34,
        // which gives a unit of 2 and a per-run limit of 1.6.
        val unitBarWidth = total.toFloat() / patternLength
        val maxIndividualVariance = 0.8f * unitBarWidth

        var totalVariance = 0.0f
        for (x in 0 until numOfCounters) {
            val counter = counters[x]
            val scaledPattern = pattern[x] * unitBarWidth
            val variance = if (counter > scaledPattern) counter - scaledPattern else scaledPattern - counter
            if (variance > maxIndividualVariance) {
                return Float.POSITIVE_INFINITY
            }
            totalVariance += variance
        }
        // Two runs each off by 1 give 2 / 34, about 0.06, well under the 0.42 that callers accept.
        return totalVariance / total
    }

    @JvmStatic
    fun putBoolean(builder: JsonFieldMap, key: String, value: Boolean?) {
        builder.content.put(key, JsonValues.fromBoolean(value))
    }

    @JvmStatic
    fun putString(builder: JsonFieldMap, key: String, value: String?) {
        builder.content.put(key, JsonValues.fromString(value))
    }

    /** Tells whether [b] is not a UTF-8 continuation byte (0x80..0xBF). */
    @JvmStatic
    fun isNotContinuationByte(b: Byte): Boolean = b > -65
}
