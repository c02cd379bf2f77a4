/*
 * Provides a transparent SurfaceView overlay for freehand pen strokes and for erasing those
 * strokes, and it can rebuild strokes from a text file. Touch events pass through touchStart and
 * touchMove, which append to two parallel lists: mArrayPaths holds the Path objects and mPathData
 * holds the matching PathData records with color and size indices. onDraw walks both lists by the
 * same index and sets the shared pen Paint for each stroke. When an eraser gesture lifts,
 * eraseCollidedPath removes every stroke with a point near any eraser point. loadPaths replays a
 * saved file through the same touchStart and touchMove calls.
 */
package com.elvevel.vtreader.core.view.reader

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.elvevel.vtreader.core.model.EditAction
import com.elvevel.vtreader.core.model.PathData
import com.elvevel.vtreader.core.model.Size
import com.elvevel.vtreader.core.model.VTDrawing

import java.io.BufferedReader
import java.io.DataInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader

import kotlin.math.abs

import timber.log.Timber

/**
 * Drawing only responds to touch while editMode is true; when it is false, touches fall through to
 * other views.
 */
class VibeCanvas(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    /**
     * One Paint is shared by all pen strokes, and onDraw resets its color and width before drawing
     * each path.
     */
    private lateinit var mPaint: Paint
    private lateinit var mEraserPaint: Paint

    private var mColorIndex = 0
    /**
     * mColorIndex and mSizeIndex are indices in the range 0 to 4, not raw colors or widths, and
     * each new stroke copies them when it begins.
     */
    private var mSizeIndex = 0
    private var mIsEditMode = false
    /**
     * Set only while eraseCollidedPath runs; while it is set, the touch handlers ignore input.
     */
    private var mIsErasing = false;

    /**
     * Always equals the size of both stroke lists, so mPathCount - 1 is the index of the stroke
     * currently being drawn.
     */
    private var mPathCount = 0;
    /**
     * mX and mY hold the last accepted touch point, which is the control point for the next quadTo
     * segment.
     */
    private var mX = 0f
    private var mY = 0f

    private var action: EditAction = EditAction.PEN

    // Minimum movement before a stroke segment is added
    private val TOUCH_TOLERANCE = 4f;

    // Array Lists to store the input strokes on the canvas
    private val mArrayPaths: ArrayList<Path> = arrayListOf()
    /**
     * Entry i describes mArrayPaths[i]; every add and remove must touch both lists at the same
     * index, or onDraw will pair paths with the wrong colors.
     */
    private val mPathData: ArrayList<PathData> = arrayListOf()

    // Eraser stroke
    private val mEraserPath = Path()

    private var mPoint = Point()
    /**
     * Replaced at each eraser touch-down, so collision checks only see the current eraser gesture.
     */
    private var mEraserPathData: PathData = PathData(action, mPoint, 0, 0)

    private var color = Color.BLACK
    private var size = Size.SIZE_1


    /**
     * Both paints are built before any draw; the pen paint stays invisible until onDraw applies a
     * stroke's color and size.
     */
    init {
        setupPaint().also { mPaint = it }
        setupEraserPaint().also { mEraserPaint = it }

        setBackgroundColor(Color.TRANSPARENT)

        // for transparent background
        holder.setFormat(PixelFormat.TRANSPARENT)
    }

    private fun setupPaint(): Paint {
        val paint = Paint()

        paint.isAntiAlias = true
        paint.isDither = true
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        // Zero width and a transparent color are placeholders; setPaintColor and setPaintSize
        // overwrite them for every stroke.
        paint.strokeWidth = 0f
        paint.alpha = 0xff
        paint.color = Color.TRANSPARENT

        return paint
    }

    private fun setupEraserPaint(): Paint {
        val paint = Paint()

        paint.isAntiAlias = true
        paint.isDither = true;
        paint.style = Paint.Style.STROKE
        paint.color = Color.GRAY
        paint.strokeJoin = Paint.Join.MITER
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = 6f
        // Together with the 10-on, 20-off dash, the low alpha draws the eraser trail as a faint
        // dashed gray guide instead of real ink.
        paint.alpha = 100

        val interval = floatArrayOf(10f, 20f)
        paint.pathEffect = DashPathEffect(interval, 0f)

        return paint
    }

    /**
     * An index outside 0 to 4 matches no branch, so the paint keeps the previous stroke's color.
     */
    private fun setPaintColor(colorIndex: Int) {
        when(colorIndex) {
            0 -> mPaint.color = Color.GREEN
            1 -> mPaint.color = Color.YELLOW
            2 -> mPaint.color = Color.rgb(255, 192, 203) // The pink color
            3 -> mPaint.color = Color.BLUE
            4 -> mPaint.color = Color.BLACK
        }
    }

    /**
     * The width is 3 times (index + 1); for example, index 2 gives 9f. Out-of-range indices keep
     * the previous width.
     */
    private fun setPaintSize(sizeIndex: Int) {
        when(sizeIndex) {
            0 -> mPaint.strokeWidth = 3f
            1 -> mPaint.strokeWidth = 6f
            2 -> mPaint.strokeWidth = 9f
            3 -> mPaint.strokeWidth = 12f
            4 -> mPaint.strokeWidth = 15f
        }
    }

    /**
     * Read by touchStart and touchMove to decide between starting a pen stroke and building an
     * eraser trail.
     */
    var editAction: EditAction
        get() = this.action
        set(action) {
            this.action = action
        }

    /**
     * Holds a palette index, not a color value; it only affects strokes started after it is set.
     */
    var strokeColor: Int
        get() = this.mColorIndex
        set(color) {
            this.mColorIndex = color
        }

    var strokeSize: Int
        get() = this.mSizeIndex
        set(size) {
            this.mSizeIndex = size
        }

    var editMode: Boolean
        get() = this.mIsEditMode
        set(value) {
            this.mIsEditMode = value
        }

    /**
     * Returns the live list and not a copy, so outside changes alter what is drawn and erased.
     */
    val pathData: ArrayList<PathData>
        get() = this.mPathData

    fun showDrawing() {
        visibility = VISIBLE
    }

    fun hideDrawing() {
        visibility = GONE
    }

    /**
     * Returns the last accepted touch x and not the view's position on screen; getY does the same
     * for y.
     */
    override fun getX(): Float {
        return this.mX
    }

    override fun getY(): Float {
        return this.mY
    }

    /**
     * Returns true to consume every event while editing, so later MOVE and UP events for the
     * gesture come to this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        Timber.d("ON TOUCH EVENT")
        val x = event.x
        val y = event.y
        if(editMode == false) {
            return false;
        } else {

            when(mIsErasing) {
                false -> {
                    when(event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            touchStart(x, y)
                        }

                        MotionEvent.ACTION_UP -> {
                            // Erasing happens once, at finger lift, using the whole eraser trail
                            // collected during the gesture.
                            if (action == EditAction.ERASER) {
                                eraseCollidedPath()
                            }
                        }

                        MotionEvent.ACTION_MOVE -> {
                            touchMove(x, y)
                        }
                    }
                    // Requests a redraw after each handled event so the growing stroke shows at
                    // once.
                    invalidate()
                }
                else -> {}
            }
            return true
        }

    }

    /**
     * For PEN, a new Path and PathData are added together so both lists grow in step; the second
     * action check is always PEN at this point.
     */
    fun touchStart(x: Float, y: Float) {
        Timber.d("TOUCH START")
        when(mIsErasing) {
            false -> {
                when(action) {
                    EditAction.PEN -> {
                        val path = Path()
                        path.moveTo(x, y)

                        mPathCount++;
                        Timber.d("LOOPING....")
                        mArrayPaths.add(path)

                        var pathData: PathData? = null;

                        when(action) {
                            EditAction.PEN -> {
                                val point = Point(x.toInt(), y.toInt());
                                pathData = PathData(action, point, mColorIndex, mSizeIndex);
                            }
                            else -> {}
                        }

                        if(pathData != null) {
                            mPathData.add(pathData);
                        }
                        mX = x;
                        mY = y;
                    }
                    // The eraser trail keeps extending mEraserPath across gestures until
                    // eraseCollidedPath resets it.
                    EditAction.ERASER -> {
                        mEraserPath.moveTo(x, y)
                        val point: Point = Point(x.toInt(), y.toInt());
                        mEraserPathData = PathData(action, point, 0)
                        mX = x;
                        mY = y;
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    /**
     * Moves of less than 4 px on both axes are skipped. Example: from mX=10, x=13 adds nothing;
     * x=14 gives dx=4, so a curve is added with control (10, mY) that ends at midpoint x=12.
     */
    fun touchMove(x: Float, y: Float) {
        Timber.d("TOUCH MOVE")
        when(mIsErasing) {
            false -> {
                when(action) {
                    EditAction.PEN -> {
                        Timber.d("TOUCH MOVE - PEN")
                        val dx = abs(x - mX)
                        val dy = abs(y - mY)
                        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                            // Smooths the stroke by curving to the midpoint between the previous
                            // and current points, with the previous point as control.
                            mArrayPaths[mPathCount - 1].quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2)

                            mPathData[mPathCount - 1].addQuadToPoint(Point(x.toInt(), y.toInt()))
                            Timber.d("TOUCH MOVE - END OF ARRAY PATHS");
                            mX = x;
                            mY = y;
                        }
                    }
                    EditAction.ERASER -> {
                        Timber.d("TOUCH MOVE - ERASER")
                        val dx = abs(x - mX)
                        val dy = abs(y - mY)
                        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                            mEraserPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2)
                            mEraserPathData.addQuadToPoint(Point(x.toInt(), y.toInt()))
                            mX = x;
                            mY = y;
                        }
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    /**
     * Strokes are painted in list order, so later strokes cover earlier ones; the eraser trail is
     * drawn last, on top.
     */
    override fun onDraw(canvas : Canvas) {
        Timber.d("ON DRAW")
        // Keep parent views from intercepting touch events
        this.getParent().requestDisallowInterceptTouchEvent(true)

        var i = 0;
        for (path in mArrayPaths) {
            Timber.d("ArrayPaths: " + mArrayPaths)
            // Uses the same index i as the path loop, which depends on the two lists staying
            // aligned.
            val action = mPathData[i].action;
            when (action) {
                EditAction.PEN -> {
                    Timber.d("EDIT ACTION: COLOR")
                    setPaintColor(mPathData[i].mColorIndex!!);
                    setPaintSize(mPathData[i].mSizeIndex!!);
                    canvas.drawPath(path, mPaint);
                }
                else -> {}
            }
            i++
        }
        // Still draws the eraser trail after clearPaths, because clearPaths does not reset
        // mEraserPath.
        canvas.drawPath(mEraserPath, mEraserPaint);
    }

    /**
     * Clears the stroke data only; the caller must redraw or invalidate to update the screen.
     */
    fun clearPaths() {
        Timber.d("CLEAR PATHS")
        mArrayPaths.clear()
        mPathData.clear()
        mPathCount = 0;
    }

    /**
     * A stroke is hit when any of its points lies within 40 px of an eraser point on both x and y.
     * Example: stroke point (100,100) and eraser point (130,60) differ by 30 and 40, so the stroke
     * is removed.
     */
    private fun eraseCollidedPath() {
        Timber.d("ERASE COLLIDE PATH")
        if (!mIsErasing) {
            // Collision detection
            mIsErasing = true

            val toBeDeleted = ArrayList<PathData>()

            for(stroke in mPathData) {
                var hit: Boolean = false;
                for(pt1 in stroke.mQuadToPoint) {
                    for(pt2 in mEraserPathData.mQuadToPoint) {
                        val threshold: Int = 40;
                        if(pt1.x <= (pt2.x + threshold) && pt1.x >= (pt2.x - threshold)
                            && pt1.y <= (pt2.y + threshold) && pt1.y >= (pt2.y - threshold)) {
                            toBeDeleted.add(stroke);
                            hit = true;
                            break;
                        }
                    }
                    if(hit) break;
                }
            }
            // Deletion runs after the scan so that mPathData is not changed while it is being
            // iterated; each removal takes the same index from both lists.
            for(item in toBeDeleted) {
                val index = mPathData.indexOf(item)
                if(index != -1) {
                    mPathData.removeAt(index)
                    mArrayPaths.removeAt(index)
                    mPathCount--;
                }
            }
            mEraserPath.reset()
            mIsErasing = false
        }
    }

    /**
     * Reads directory/fileName_chapterPageIndex_subPageIndex.txt; for example, directory "d", file
     * "b", chapter 3 and sub-page 0 give "d/b_3_0.txt".
     */
    fun loadPaths(drawing: VTDrawing, drawingDirectory: String) {
        var dataInputStream: DataInputStream? = null
        try {

            val fileName = drawingDirectory + "/" + drawing.fileName + "_"+ (drawing.chapterPageIndex.toString()) + "_" + (drawing.subPageIndex.toString()) + ".txt"
            Timber.d("fileName? $fileName")
            val file = File(fileName)
            val isFileExists: Boolean = file.exists()
            // The exists result is only logged; a missing file raises FileNotFoundException, which
            // is caught below, before the canvas is cleared.
            Timber.d("isFileExist? $isFileExists")
            // Convert the file to input stream
            dataInputStream = DataInputStream(file.inputStream())
            val reader: BufferedReader = BufferedReader(InputStreamReader(dataInputStream))
            var line: String? = reader.readLine()

            // Clear the canvas before loading all paths
            clearPaths()

            while(line != null) {
                // Start of the input stroke
                if(line.startsWith("START")) {
                    Timber.d("Start")
                    // A START line must split into exactly 6 fields: the literal word, the action,
                    // the color index, x, y and the size index. Any other count stops loading
                    // partway, with the canvas already cleared; the file is closed in finally.
                    val fields: List<String> = line.split(" ")
                    if(fields.size != 6) {
                        Timber.d("Returned")
                        return
                    } else {
                        // These overwrite the live color and size indices and the action, and they
                        // stay in effect for strokes drawn by hand after loading.
                        mColorIndex = fields[2].toInt()
                        mSizeIndex = fields[5].toInt()
                        val act: Int = fields[1].toInt()
                        // Only action code 0 sets PEN; for other codes, touchStart runs with
                        // whatever action was already active.
                        if(act == 0) {
                            action = EditAction.PEN
                            when(mColorIndex) {
                                0 -> color = Color.GREEN
                                1 -> color = Color.rgb(255, 192, 203)
                                2 -> color = Color.YELLOW
                                3 -> color = Color.BLUE
                                4 -> color = Color.BLACK
                            }
                            when(mSizeIndex) {
                                0 -> size = Size.SIZE_1 //3f
                                1 -> size = Size.SIZE_2 //6f
                                2 -> size = Size.SIZE_3 //9f
                                3 -> size = Size.SIZE_4 //12f
                                4 -> size = Size.SIZE_5 //15f
                            }
                        }
                    }
                    // Start drawing
                    touchStart(fields[3].toFloat(), fields[4].toFloat())
                } else {
                    // Remaining points of the input stroke
                    val fields: List<String> = line.split(" ")
                    // Point lines must be exactly two space-separated values, and they pass
                    // through touchMove, so points within 4 px of the previous one are dropped
                    // just as in live drawing.
                    if(fields.size == 2) {
                        touchMove(fields[0].toFloat(), fields[1].toFloat())
                    }
                }
                line = reader.readLine();
            }
            // Close the file
            dataInputStream.close();
            // Re-invoke the onDraw
            invalidate();

        } catch(e: FileNotFoundException) {
            e.printStackTrace()
        } catch(e: IOException) {
            e.printStackTrace()
        } catch(e: Exception) {
            // Parse errors such as a non-numeric field end up here, leaving the strokes read so
            // far without a redraw request.
            Timber.e("File")
            e.printStackTrace()
        } finally {
            dataInputStream?.close()
        }
    }


    /**
     * These callbacks only run if this view has been registered with its holder.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Timber.d("SURFACE CHANGED")
        tryDrawing(holder)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Timber.d("SURFACE DESTROYED")
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Timber.d("SURFACE CREATED")
        tryDrawing(holder);
    }

    private fun tryDrawing(holder: SurfaceHolder) {
        Timber.i("Trying to draw...")

        // lockCanvas returns null when the surface is not available, so drawing is skipped instead
        // of failing.
        val canvas = holder.lockCanvas()
        if (canvas == null) {
            Timber.e("Cannot draw onto the canvas as it's null")
        } else {
            draw(canvas)
            holder.unlockCanvasAndPost(canvas)
        }
    }

    /**
     * Fills the locked canvas with a default Paint, empties the stroke lists, then draws the
     * now-empty view; the canvas is unlocked only if it was locked.
     */
    fun clearCanvas() {
        val canvas = holder.lockCanvas()
        try {
            val paint = Paint()
            canvas?.drawPaint(paint)
            clearPaths()
            if (canvas != null) draw(canvas)
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas)
            }
        }

    }

    /**
     * Lets callers force an immediate redraw of the surface outside the normal invalidate cycle.
     */
    fun drawOnCanvas() {
        tryDrawing(holder)
    }
}
