package com.renvotra.gold.uiUtils.dragAndDrop

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.View

// Drag shadow of a single transparent pixel, so nothing is shown while dragging
class InvisibleDragShadowBuilder(v: View) : View.DragShadowBuilder(v) {
    private val shadow = ColorDrawable(Color.TRANSPARENT)

    override fun onProvideShadowMetrics(size: Point, touch: Point) {
        shadow.setBounds(0, 0, 1, 1)
        // The shadow must be at least 1x1, because Android rejects a drag shadow with zero size.
        size.set(1, 1)
        // Putting the touch point at the pixel's origin keeps the shadow under the finger.
        touch.set(0, 0)
    }

    override fun onDrawShadow(canvas: Canvas) {
        shadow.draw(canvas)
    }
}
