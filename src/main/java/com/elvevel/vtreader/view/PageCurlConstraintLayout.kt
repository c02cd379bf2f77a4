/*
 * Draws a page-turn fold over its children. setCurlFactor turns a curl amount into a fold line
 * running from the bottom edge to the top or right edge. It builds a clip path for the part of the
 * page to keep and a flap polygon for the folded corner, then invalidates. dispatchDraw clips the
 * children to that path and, for a negative curl, paints the flap on top. The sign of the curl
 * decides which side of the fold is kept and whether the flap is shown.
 */
package com.elvevel.vtreader.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.os.Build
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin

import timber.log.Timber

class PageCurlConstraintLayout : ConstraintLayout, PageCurl {

    /**
     * Last value passed to setCurlFactor, which dispatchDraw reads to decide on clipping and on
     * drawing the flap.
     */
    private var mCurl: Float = 0.toFloat()

    /**
     * Ends of the fold line and the points where the page corners land once folded, all reused on
     * each call.
     */
    private var mBottomFold = PointF()
    private var mTopFold = PointF()
    private var mBottomFoldTip = PointF()
    private var mTopFoldTip = PointF()

    private lateinit var mCurlStrokePaint: Paint
    private lateinit var mCurlFillPaint: Paint

    private lateinit var mCurlPath: Path
    private lateinit var mClipPath: Path

    constructor (context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // needed for path clip
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        mCurlStrokePaint = Paint()
        mCurlStrokePaint.style = Paint.Style.STROKE
        mCurlStrokePaint.strokeWidth = 3f
        mCurlStrokePaint.color = Color.BLACK

        mCurlFillPaint = Paint()
        mCurlFillPaint.style = Paint.Style.FILL
        mCurlFillPaint.color = Color.WHITE

        mCurlPath = Path()
        mClipPath = Path()
    }


    override fun setCurlFactor(curl: Float) {
        Timber.d("setCurlFactor, curl = $curl")

        mCurl = curl
        var outShadow = false
        if (curl < 0) {
            outShadow = true
        }

        // Negative values are shifted up by one, so a curl of -0.25 places the fold where 0.75
        // would.
        val newCurl = if (curl < 0) curl + 1 else curl

        mBottomFold.x = width * newCurl
        mBottomFold.y = height.toFloat()

        // Example with width 100 and height 200: curl 0.75 puts the bottom fold at x 75, past
        // half, so the top fold lands on the right edge at y = 200 - 25 * 200 / 75 ≈ 133.3. Curl
        // 0.25 gives a bottom fold at x 25 and a top fold at (50, 0) on the top edge.
        if (mBottomFold.x > width / 2) {
            mTopFold.x = width.toFloat()
            mTopFold.y = height - (width - mBottomFold.x) * height / mBottomFold.x
        } else {
            mTopFold.x = 2 * mBottomFold.x
            mTopFold.y = 0f
        }

        // theta is the fold line's angle to the bottom edge. Reflecting a corner across that line
        // turns it by twice theta, which is why the tips use the sine and cosine of 2 * theta.
        val theta = atan((height - mTopFold.y).toDouble() / (mTopFold.x - mBottomFold.x))
        val sineTheta = sin(2 * theta)
        val cosineTheta = cos(2 * theta)

        // The bottom-right corner reflected across the fold line.
        mBottomFoldTip.x = (mBottomFold.x + (width - mBottomFold.x) * cosineTheta).toFloat()
        mBottomFoldTip.y = (height - (width - mBottomFold.x) * sineTheta).toFloat()

        // When the top fold is on the right edge, the flap is a triangle, so its top tip is the
        // fold point itself; otherwise the top-right corner is reflected.
        if (mBottomFold.x > width / 2) {
            mTopFoldTip.x = mTopFold.x
            mTopFoldTip.y = mTopFold.y
        } else {
            mTopFoldTip.x = mTopFold.x + ((width - mTopFold.x) * cosineTheta).toFloat()
            mTopFoldTip.y = -((width - mTopFold.x) * sineTheta).toFloat()
        }

        mClipPath.reset()

        // A negative curl keeps the left side of the fold and adds the top-right corner only when
        // the fold meets the right edge. A positive curl keeps the right side and adds that corner
        // only when the fold meets the top edge.
        if (outShadow) {
            mClipPath.moveTo(0f, 0f)
            if (mTopFold.y != 0f) {
                mClipPath.lineTo(width.toFloat(), 0f)
            }
            mClipPath.lineTo(mTopFold.x, mTopFold.y)
            mClipPath.lineTo(mBottomFold.x, mBottomFold.y)
            mClipPath.lineTo(0f, height.toFloat())
        } else {
            mClipPath.moveTo(width.toFloat(), height.toFloat())
            if (mTopFold.y == 0f) {
                mClipPath.lineTo(width.toFloat(), 0f)
            }
            mClipPath.lineTo(mTopFold.x, mTopFold.y)
            mClipPath.lineTo(mBottomFold.x, mBottomFold.y)
        }

        mClipPath.close()

        mCurlPath.reset()
        mCurlPath.moveTo(mBottomFold.x, mBottomFold.y)
        mCurlPath.lineTo(mBottomFoldTip.x, mBottomFoldTip.y)
        mCurlPath.lineTo(mTopFoldTip.x, mTopFoldTip.y)
        mCurlPath.lineTo(mTopFold.x, mTopFold.y)
        mCurlPath.close()

        invalidate()
    }

    public override fun dispatchDraw(canvas: Canvas?) {
        canvas?.save()
        // At 0, 1 and -1, the children are drawn without clipping.
        if (mCurl != 0f && mCurl != 1f && mCurl != -1f && canvas != null) {
            canvas.clipPath(mClipPath)
        }

        super.dispatchDraw(canvas)

        // Restoring before the flap is drawn keeps the flap outside the clip.
        canvas?.restore()

        //draw shadow
        if (mCurl < 0) {
            canvas?.drawPath(mCurlPath, mCurlFillPaint)
            canvas?.drawPath(mCurlPath, mCurlStrokePaint)
        }
    }
}
