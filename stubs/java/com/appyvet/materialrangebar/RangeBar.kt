// Stand-in for the outside material range bar library (not served): a scale from 0 to 1000 in
// steps of 10 with two pins, moved by touch (the nearer pin goes to the touched tick) or by
// setRangePinsByValue; each move tells the listener the pins' indices and values.
package com.appyvet.materialrangebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class RangeBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun interface OnRangeBarChangeListener {
        fun onRangeChangeListener(rangeBar: RangeBar, leftPinIndex: Int, rightPinIndex: Int,
                                  leftPinValue: String, rightPinValue: String)
    }

    private val tickStart = 0f
    private val tickInterval = 10f
    private val tickCount = 101
    private var left = 0
    private var right = tickCount - 1
    private var listener: OnRangeBarChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setOnRangeBarChangeListener(listener: OnRangeBarChangeListener) {
        this.listener = listener
    }

    /**
     * The scale is fixed here; the library reads tick start, end and interval from the layout's
     * attributes.
     */
    fun setRangePinsByValue(leftPinValue: Float, rightPinValue: Float) =
            setPins(((leftPinValue - tickStart) / tickInterval).toInt(), ((rightPinValue - tickStart) / tickInterval).toInt())

    private fun setPins(leftIndex: Int, rightIndex: Int) {
        // Out-of-range pins are clamped here, and the right pin is kept no lower than the left;
        // the library throws IllegalArgumentException for pin values outside its ticks.
        left = leftIndex.coerceIn(0, tickCount - 1)
        right = rightIndex.coerceIn(left, tickCount - 1)
        invalidate()
        listener?.onRangeChangeListener(this, left, right, value(left), value(right))
    }

    private fun value(index: Int) = (tickStart + index * tickInterval).toInt().toString()

    private fun x(index: Int) = paddingLeft + 20f + index * (width - paddingLeft - paddingRight - 40f) / (tickCount - 1)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val index = ((event.x - x(0)) / (x(1) - x(0))).toInt().coerceIn(0, tickCount - 1)
        if (Math.abs(index - left) <= Math.abs(index - right) && index <= right) setPins(index, right) else setPins(left, index)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        paint.color = Color.LTGRAY
        paint.strokeWidth = 6f
        canvas.drawLine(x(0), y, x(tickCount - 1), y, paint)
        paint.color = Color.rgb(0, 150, 136)
        canvas.drawLine(x(left), y, x(right), y, paint)
        canvas.drawCircle(x(left), y, 16f, paint)
        canvas.drawCircle(x(right), y, 16f, paint)
    }
}
