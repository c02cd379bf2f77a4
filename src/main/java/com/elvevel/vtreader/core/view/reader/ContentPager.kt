/*
 * ViewPager for book content that runs its own gesture detector to classify touches, reports page
 * changes to a ContentPagerListener, and offers next, previous and go-to navigation. The
 * detector's onDown passes the down event to ViewPager. Later events fall through to ViewPager's
 * own handling, and on finger lift a scroll or fling sets takeOverScrolling. Page totals come in
 * through setContents, which updates the adapter on a posted runnable. Every setCurrentItem also
 * schedules a delayed horizontal scroll on the listener.
 */
package com.elvevel.vtreader.core.view.reader

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import androidx.viewpager.widget.ViewPager
import timber.log.Timber

class ContentPager : ViewPager {

    /**
     * Starts with a total of 1 and is attached as the pager's adapter only inside the runnable
     * posted by setContents.
     */
    private var pageAdapter: ContentPagerAdapter = ContentPagerAdapter(1)
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates the
     * view; adapter updates and delayed listener calls run there.
     */
    private val mainHandler: Handler = Handler()
    private var gestureDetector: GestureDetectorCompat
    private var listener: ContentPagerListener? = null
    /**
     * Written at once by setContents, ahead of the posted adapter update, and passed to
     * updatePages on each selection.
     */
    private var totalPages = 0
    /**
     * Set by nextPage, previousPage, goTo and by a finger lift after a scroll or fling; cleared
     * whenever onPageScrolled reports a zero pixel offset.
     */
    private var takeOverScrolling: Boolean = false

    /**
     * Last gesture the detector saw since the previous finger lift; onTouchEvent clears it on
     * ACTION_UP.
     */
    private var lastGestureType: GestureType? = null
    private var isScrolling = false

    /**
     * Both constructors build the same detector and page listener, so a change to one must be
     * repeated in the other. A null context throws at the !! before any setup.
     */
    constructor(context: Context?) : super(context!!) {
        gestureDetector = GestureDetectorCompat(this.context, object : GestureDetector.SimpleOnGestureListener() {
            // Passing the down event to ViewPager here and returning true makes the detector
            // report it as handled. onTouchEvent then returns early, so ViewPager gets the down
            // exactly once.
            override fun onDown(ev: MotionEvent?): Boolean {
                super@ContentPager.onTouchEvent(ev)
                return true
            }

            // This and the callbacks below only record the gesture and return false, so the
            // detector does not consume those events and onTouchEvent passes them on to ViewPager.
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                lastGestureType = GestureType.OnSingleTapUp
                return false
            }

            override fun onLongPress(e: MotionEvent?) {
                super.onLongPress(e)
                lastGestureType = GestureType.OnLongPress
            }

            override fun onDoubleTap(e: MotionEvent?): Boolean {
                lastGestureType = GestureType.OnDoubleTapUp
                return false
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                lastGestureType = GestureType.OnScroll
                return false
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                lastGestureType = GestureType.OnFling
                return false
            }
        })

        this.addOnPageChangeListener(object : OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

                Timber.d("onPagecrolled-------------- $position")
                // isScrolling stays true while a page is offset, and a zero pixel offset ends the
                // scroll. Example: offsets of 120, 40 and then 0 leave isScrolling false only
                // after the last call.
                isScrolling = true
                if (positionOffsetPixels == 0) {
                    takeOverScrolling = false
                    isScrolling = false
                }
            }

            override fun onPageSelected(position: Int) {
                Timber.tag("ROMMER").d("onPageSelected-------------- $position")
                Timber.d("on Page Selected: $position")
                // On every selection the listener gets, in order, the bookmark and drawing checks,
                // the totals using the stored totalPages, the slider hidden, then the page number.
                listener?.checkBookmark(position)
                listener?.checkDrawing(position)
                listener?.updatePages(totalPages, position)
                listener?.showPageSlider(false)
                listener?.updatePageNo(position)
            }


        })
    }

    /**
     * Same setup as the one-argument constructor, used when the view is inflated with XML
     * attributes.
     */
    constructor(context: Context?, attrs: AttributeSet) : super(context!!, attrs) {
        gestureDetector = GestureDetectorCompat(this.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(ev: MotionEvent?): Boolean {
                super@ContentPager.onTouchEvent(ev)
                return true
            }

            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                lastGestureType = GestureType.OnSingleTapUp
                return false
            }

            override fun onLongPress(e: MotionEvent?) {
                super.onLongPress(e)
                lastGestureType = GestureType.OnLongPress
            }

            override fun onDoubleTap(e: MotionEvent?): Boolean {
                lastGestureType = GestureType.OnDoubleTapUp
                return false
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                lastGestureType = GestureType.OnScroll
                return false
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                lastGestureType = GestureType.OnFling
                return false
            }
        })

        this.addOnPageChangeListener(object : OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

                Timber.d("onPagecrolled-------------- $position")
                isScrolling = true
                if (positionOffsetPixels == 0) {
                    takeOverScrolling = false
                    isScrolling = false
                }
            }

            override fun onPageSelected(position: Int) {
                Timber.tag("ROMMER").d("onPageSelected-------------- $position")
                Timber.d("on Page Selected: $position")
                listener?.checkBookmark(position)
                listener?.checkDrawing(position)
                listener?.updatePages(totalPages, position)
                listener?.showPageSlider(false)
                listener?.updatePageNo(position)
            }


        })
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {

        // ACTION_DOWN returns here because onDown answers true. Other events pass through
        // callbacks that return false and continue below.
        val didHandle = gestureDetector.onTouchEvent(ev)
        if (didHandle) {
            return true
        }

        val didSuperClassHandle = super.onTouchEvent(ev)
        // On finger lift, a drag or fling sets takeOverScrolling, and a tap or long press leaves
        // it as it was. The record is cleared so the next touch starts fresh.
        if (ev?.action == MotionEvent.ACTION_UP) {
            if (lastGestureType == GestureType.OnScroll || lastGestureType == GestureType.OnFling) {
                takeOverScrolling = true
            }
            lastGestureType = null
        }

        return didSuperClassHandle
    }

    fun setListener(listener: ContentPagerListener?) {
        this.listener = listener
    }

    /**
     * totalPages changes at once, but the adapter total, adapter assignment and updatePages call
     * wait for the posted runnable. Example: setContents(5) sets totalPages to 5 now, and later
     * the adapter gets 5 and the listener receives updatePages(5, currentItem).
     */
    fun setContents(total: Int) {
        Timber.d("Set Chapter Content $total")

        mainHandler.post(object : Runnable {
            override fun run() {
                pageAdapter.setTotal(total)
                adapter = pageAdapter
                listener?.updatePages(total, currentItem)
            }
        })

        totalPages = total
    }

    /**
     * The currentItem assignments in nextPage, previousPage and goTo also come here. Each move
     * therefore calls listener.scrollHorizontally(item) 100 ms later on the handler.
     */
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item)

        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                listener?.scrollHorizontally(item)
            }
        }, 100L)
    }

    /**
     * Moves forward only when there are at least two pages and the current one is not the last.
     * Example: with 3 pages, item 1 moves to 2 and returns true, while item 2 returns false.
     */
    fun nextPage(): Boolean {
        return if (pageAdapter.count > 1 && currentItem < (pageAdapter.count - 1)) {
            Timber.d("current: $currentItem")
            takeOverScrolling = true
            currentItem++
            Timber.d("Next Page $currentItem")
            true
        } else {
            Timber.d("No Available page left!")
            false
        }
    }

    fun previousPage(): Boolean {

        // Only the lower bound is checked; from item 0 it returns false and takeOverScrolling is
        // left alone.
        return if (currentItem > 0) {
            Timber.d("current: $currentItem")
            takeOverScrolling = true
            currentItem--
            Timber.d("Previous Page $currentItem")
            true
        } else {
            Timber.d("No Available previous page left!")
            false
        }
    }

    /**
     * No range check is made here; the page goes straight to setCurrentItem.
     */
    fun goTo(page: Int) {
        takeOverScrolling = true
        Timber.d("current: $currentItem")
        currentItem = page
        Timber.d("Go to $page")
    }

    /**
     * Reads the adapter's count, which can differ from totalPages until the runnable posted by
     * setContents has run.
     */
    fun getTotalPagesOfContent(): Int {
        return pageAdapter.count
    }

    /**
     * Only the adapter total changes. Unlike setContents, nothing is posted and neither totalPages
     * nor the listener is updated.
     */
    fun clearContentPages() {
        pageAdapter.setTotal(0)
    }

    /**
     * True from the first onPageScrolled callback until one reports a zero pixel offset.
     */
    fun isPagerScrolling(): Boolean {
        return isScrolling
    }
}
