/*
 * Records one drawn stroke: an action, a start point, then quad-to points appended in drawing
 * order, plus colour and size indexes.
 */
package com.elvevel.vtreader.core.model

import android.graphics.Point

import java.util.ArrayList

class PathData{

    var action: EditAction = EditAction.PEN
    var mMoveToPoint: Point = Point()
    var mQuadToPoint: ArrayList<Point> = ArrayList()
    var mColorIndex: Int? = 0
    var mSizeIndex: Int? = 0

    /**
     * Leaves mSizeIndex at its default of 0; use the four-argument form to set a size.
     */
    constructor(action: EditAction, mMoveToPoint: Point, mColorIndex: Int){
        this.action = action
        this.mMoveToPoint = mMoveToPoint
        mQuadToPoint = ArrayList()
        this.mColorIndex = mColorIndex
    }

    constructor(action: EditAction, mMoveToPoint: Point, mColorIndex: Int, mSizeIndex: Int){
        this.action = action
        this.mMoveToPoint = mMoveToPoint
        mQuadToPoint = ArrayList()
        this.mColorIndex = mColorIndex
        this.mSizeIndex = mSizeIndex
    }

    fun addQuadToPoint(point: Point){
        mQuadToPoint.add(point)
    }

    /**
     * Returns the field's list itself, not a copy, so changes made by the caller or by
     * addQuadToPoint show in both places.
     */
    fun getQuadToPoint() : ArrayList<Point>{
        return mQuadToPoint
    }

    fun getMoveToPoint() : Point{
        return mMoveToPoint
    }

    fun getEditAction() : EditAction{
        return action
    }

    fun getColorIndex() : Int? {
        return mColorIndex
    }

    fun getSizeIndex() : Int? {
        return mSizeIndex
    }
}
