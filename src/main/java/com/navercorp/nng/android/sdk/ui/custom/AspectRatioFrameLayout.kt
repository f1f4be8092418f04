/*
 * Measures a FrameLayout to a horizontalRatio:verticalRatio shape by replacing the parent's
 * measure specs with exact sizes, capped by maxWidth/maxHeight, the screen size from ClientHelper
 * and this view's own margins. aspectType picks which side drives the other: 0 width-driven, 1
 * height-driven, 2 chosen from the space offered, 3 width-driven with height no larger than width,
 * 4 height-driven with width no larger than height. Any other value passes the specs through
 * unchanged. Fields come from the AspectRatio styleable when inflated from XML and can be changed
 * in code afterwards; disableAspectRatio bypasses the whole calculation.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.veldevik.games.dv.R
import unnamed.ClientHelper
import kotlin.math.min

/**
 * 종회 비율값 사용하는 FrameLayout
 */
class AspectRatioFrameLayout : FrameLayout {

    // 가로 비율
    var horizontalRatio = 1

    // 세로 비율
    var verticalRatio = 1

    // 가로/세호 비율 중 어느것을 기준
    var aspectType = 0

    // 종횡비 사용 여부
    var disableAspectRatio = false

    // 최대 폭
    var maxWidth : Int = Int.MAX_VALUE
    // 최대 높이
    var maxHeight : Int = Int.MAX_VALUE

    constructor(context: Context?) : super(context!!)
    /**
     * Only this constructor reads XML attributes; each default matches the field initialiser, so a
     * missing attribute leaves ratio 1:1, type 0 and no cap beyond the screen size.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatio, 0, 0)
            horizontalRatio = a.getInteger(R.styleable.AspectRatio_horizontalRatio, 1)
            verticalRatio = a.getInteger(R.styleable.AspectRatio_verticalRatio, 1)
            aspectType = a.getInteger(R.styleable.AspectRatio_aspect, 0)
            maxWidth = a.getDimensionPixelSize(R.styleable.AspectRatio_maxAspectWidth, Int.MAX_VALUE)
            maxHeight = a.getDimensionPixelSize(R.styleable.AspectRatio_maxAspectHeight, Int.MAX_VALUE)
            disableAspectRatio = a.getBoolean(R.styleable.AspectRatio_disableAspectRatio, false)

            a.recycle()
        }
    }


    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if(disableAspectRatio) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // Throws IllegalStateException when ClientHelper has no instance or no screen size, so
        // measuring with the ratio enabled needs ClientHelper set up first.
        val screenWidth = ClientHelper.instance?.getScreenSize()?.x
                ?: throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")
        val screenHeight = ClientHelper.instance?.getScreenSize()?.y
                ?: throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")

        var orientation = aspectType
        val layoutParams = layoutParams

        var marginTop = 0;
        var marginBottom = 0;
        var marginStart = 0;
        var marginEnd = 0;

        // Margins are read only from MarginLayoutParams; the left and right margins stand in for
        // start and end and shrink the allowed width.
        if(layoutParams is ViewGroup.MarginLayoutParams) {
            marginTop = layoutParams.topMargin
            marginBottom = layoutParams.bottomMargin
            marginStart = layoutParams.leftMargin
            marginEnd = layoutParams.rightMargin
        }

        val rWidthMeasureSpec : Int
        val rHeightMeasureSpec : Int

        val width: Int = MeasureSpec.getSize(widthMeasureSpec)
        val height: Int = MeasureSpec.getSize(heightMeasureSpec)

        // Type 2 example at 16:9: with specs 1000x800, 1000*9/16=562 is under 800, so width
        // drives; with 1000x400, 562 is not under 400 and 400*16/9=711 is under 1000, so height
        // drives. Because && binds tighter than ||, the second test counts only when
        // horizontalRatio exceeds verticalRatio.
        if(orientation == 2) {
            if((width * verticalRatio.toFloat() / horizontalRatio.toFloat()).toInt() < height || (height * horizontalRatio.toFloat() / verticalRatio.toFloat()).toInt() >= width && horizontalRatio > verticalRatio) {
                orientation = 0
            } else {
                orientation = 1
            }
        } else if(orientation == 3) {
            orientation = 0
        } else if(orientation == 4) {
            orientation = 1
        }

        if(orientation == 0) {   //width로 height 정함.
            val allowWidth = min(maxWidth, screenWidth) - marginStart - marginEnd
            val allowHeight = min(maxHeight, screenHeight) - marginTop - marginBottom
            var tempWidth = if(width > allowWidth) allowWidth else width
            var tempHeight = (tempWidth * verticalRatio.toFloat() / horizontalRatio.toFloat()).toInt()

            // Example at 16:9, width 1080 and allowHeight 500: height 607 exceeds 500, so height
            // becomes 500 and width 888. For type 3 a height above the width is clamped to the
            // width instead, and the allowHeight check is then skipped.
            if(aspectType == 3 && tempHeight > tempWidth) {
                tempHeight = tempWidth
            } else if(tempHeight > allowHeight) {
                tempHeight = allowHeight
                tempWidth = (tempHeight * horizontalRatio.toFloat() / verticalRatio.toFloat()).toInt()
            }

            rWidthMeasureSpec = MeasureSpec.makeMeasureSpec(tempWidth, MeasureSpec.EXACTLY)
            rHeightMeasureSpec = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY)
        } else if(orientation == 1) {
            val allowWidth = min(maxWidth, screenWidth) - marginStart - marginEnd
            val allowHeight = min(maxHeight, screenHeight) - marginTop - marginBottom

            // Height-driven mirror of the branch above; here the type 4 square cap is still
            // followed by the allowWidth check.
            var tempHeight = if(height > allowHeight) allowHeight else height
            var tempWidth = (tempHeight * horizontalRatio.toFloat() / verticalRatio.toFloat()).toInt()

            if(aspectType == 4 && tempWidth > tempHeight) {
                tempWidth = tempHeight
            }
            
            if(tempWidth > allowWidth) {
                tempWidth = allowWidth
                tempHeight = (tempWidth * verticalRatio.toFloat() / horizontalRatio.toFloat()).toInt()
            }

            rHeightMeasureSpec = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY)
            rWidthMeasureSpec = MeasureSpec.makeMeasureSpec(tempWidth, MeasureSpec.EXACTLY)
        } else {
            rWidthMeasureSpec = widthMeasureSpec
            rHeightMeasureSpec = heightMeasureSpec
        }

        // FrameLayout measures children against these EXACTLY specs, so this layout takes the
        // computed size.
        super.onMeasure(rWidthMeasureSpec, rHeightMeasureSpec)
    }
}
