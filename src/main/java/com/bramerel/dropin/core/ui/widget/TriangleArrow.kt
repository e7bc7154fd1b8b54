/*
 * Draws a filled, anti-aliased triangle that spans the view's measured box and points in one of
 * four directions. The orientation is read once from the layout attribute in init and can later be
 * reassigned through the public property. onDraw dispatches on it to one of four path builders.
 * Each builder traces three corners of the box, fills the path with the shared paint inside a
 * saved layer, then restores the canvas.
 */
package com.bramerel.dropin.core.ui.widget

import android.content.Context
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Build
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.bramerel.dropin.R

class TriangleArrow @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defAttr: Int = 0
) : View(context, attributeSet, defAttr) {

    enum class Orientation {
        TOP,
        LEFT,
        DOWN,
        RIGHT
    }

    /**
     * All four draw methods share this paint. SRC mode replaces the destination pixels instead of
     * blending, using BlendMode on API 29 and up and the PorterDuff xfermode on older versions.
     */
    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.blue)
        isAntiAlias = true
        style = Paint.Style.FILL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            blendMode = BlendMode.SRC
        } else {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        }
    }

    /**
     * Defaults to DOWN, but init overwrites it with the value from the layout attribute.
     */
    var orientation = Orientation.DOWN

    init {
        val attrs = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.TriangleArrow,
            defAttr,
            0
        )
        try {
            // Attribute values: 1 = top, 2 = down (also when unset), 3 = left, 4 = right
            orientation = when (attrs.getInt(R.styleable.TriangleArrow_orientation, 2)) {
                1 -> Orientation.TOP
                2 -> Orientation.DOWN
                3 -> Orientation.LEFT
                4 -> Orientation.RIGHT
                else -> Orientation.DOWN
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            attrs.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Measured size includes padding, so the triangle reaches the view's outer edges.
        val w = measuredWidth
        val h = measuredHeight
        when (orientation) {
            Orientation.TOP -> drawTopArrow(w, h, canvas)
            Orientation.LEFT -> drawLeftArrow(w, h, canvas)
            Orientation.DOWN -> drawDownArrow(w, h, canvas)
            Orientation.RIGHT -> drawRightArrow(w, h, canvas)
        }
    }

    private fun drawTopArrow(w: Int, h: Int, canvas: Canvas) {
        val path = Path().apply {
            reset()
            // The base lies on the bottom edge and the apex at top center; for a 40x20 view the
            // corners are (0,20), (20,0) and (40,20).
            moveTo(0f, h.toFloat())
            lineTo(w / 2f, 0f)
            lineTo(w.toFloat(), h.toFloat())
            close()
        }
        // saveLayer with null bounds and paint opens an offscreen layer over the whole canvas.
        // restoreToCount composites it back and pops the canvas to its state before this call.
        val count = canvas.saveLayer(null, null)
        canvas.drawPath(path, paint)
        canvas.restoreToCount(count)
    }

    private fun drawDownArrow(w: Int, h: Int, canvas: Canvas) {
        val path = Path().apply {
            reset()
            // This mirrors the top arrow: the base is on the top edge and the apex is at bottom
            // center.
            moveTo(0f, 0f)
            lineTo(w / 2f, h.toFloat())
            lineTo(w.toFloat(), 0f)
            close()
        }
        val count = canvas.saveLayer(null, null)
        canvas.drawPath(path, paint)
        canvas.restoreToCount(count)
    }

    private fun drawLeftArrow(w: Int, h: Int, canvas: Canvas) {
        val path = Path().apply {
            reset()
            // The apex is at the left middle; for a 20x40 view the corners are (20,0), (0,20) and
            // (20,40).
            moveTo(w.toFloat(), 0f)
            lineTo(0f, h / 2f)
            lineTo(w.toFloat(), h.toFloat())
            close()
        }
        val count = canvas.saveLayer(null, null)
        canvas.drawPath(path, paint)
        canvas.restoreToCount(count)
    }

    private fun drawRightArrow(w: Int, h: Int, canvas: Canvas) {
        val path = Path().apply {
            reset()
            // The apex is at the right middle, with the base on the left edge.
            moveTo(0f, 0f)
            lineTo(w.toFloat(), h / 2f)
            lineTo(0f, h.toFloat())
            close()
        }
        val count = canvas.saveLayer(null, null)
        canvas.drawPath(path, paint)
        canvas.restoreToCount(count)
    }
}
