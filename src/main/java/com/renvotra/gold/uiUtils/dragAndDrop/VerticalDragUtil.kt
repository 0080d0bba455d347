package com.renvotra.gold.uiUtils.dragAndDrop

import android.view.DragEvent
import android.view.View

class VerticalDragUtil(
    private val toDrag: View,
    private val fakeTarget: View,
    private val draggable: View,
    val listener: DragUtilListener? = null,
) : View.OnDragListener {
    private var realTarget: View? = null
    private var inTarget = false
    private var originalX : Float? = 0f
    private var originalY : Float? = 0f
    private var maxY: Float = 0f
    private var minY: Float = 0f
    private var areaMinY: Float = 0f
    private var areaMaxY: Float = 0f
    private var lastX: Float = 0f
    private var lastY: Float = 0f
    private var dx: Float = 0f
    private var dy: Float = 0f

    /**
     * Captured at construction, so the drag end restores the position draggable had then, not at
     * drag time.
     */
    init {
        originalX = draggable.x
        originalY = draggable.y
    }

    /**
     * Needs realTarget set. With target y=500 and height=300, minY and areaMaxY are 350, areaMinY
     * is 600, and maxY is draggable's current y.
     */
    private fun startDragging() {
        maxY = draggable.y
        minY = realTarget!!.y - realTarget!!.height / 2
        areaMaxY = realTarget!!.y - realTarget!!.height / 2
        areaMinY = realTarget!!.y + realTarget!!.height / 3
        // Returning true keeps fakeTarget receiving location events for this drag.
        fakeTarget.setOnDragListener { _, event ->
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    lastX = event.x
                    lastY = event.y
                    draggable.visibility = View.VISIBLE
                    toDrag.visibility = View.INVISIBLE
                    listener?.onDraggStarted()
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    draggable.visibility = View.INVISIBLE
                    toDrag.visibility = View.VISIBLE
                    draggable.y = originalY!!
                    draggable.x = originalX!!
                    listener?.onDraggFinished()
                }
                DragEvent.ACTION_DRAG_LOCATION -> {
                    // Uses deltas from the previous event, so draggable moves relative to itself
                    // and not to the pointer's absolute position.
                    dx = event.x - lastX
                    dy = event.y - lastY
                    lastY = event.y
                    lastX = event.x
                    // Clamp example: minY=350, y=360, dy=-20 gives 340, so y snaps to 350.
                    if (draggable.y + dy < minY) {
                        draggable.y = minY
                    }else if(draggable.y + dy > maxY){
                        draggable.y = maxY
                    } else {
                        draggable.y += dy
                    }
                    // In the band when 350 <= y < 600 for the example target. The inTarget flag
                    // makes enter and leave fire once per crossing.
                    if (draggable.y < areaMinY && draggable.y >= areaMaxY){
                        if (!inTarget) {
                            inTarget = true
                            listener?.onDraggableEnterTarget()
                        }
                    } else if (inTarget){
                        inTarget = false
                        listener?.onDraggableLeaveTarget()
                    }
                }
            }
            true
        }
    }

    // The first view that reports a drag start becomes the real target
    override fun onDrag(v: View, event: DragEvent): Boolean {
        // Only the first start is handled. realTarget is never cleared, so later drags reuse the
        // bounds and listener already installed.
        if(event.action == DragEvent.ACTION_DRAG_STARTED && realTarget == null) {
            realTarget = v
            startDragging()
        }
        // Returning false declines further drag events for this view on this drag.
        return false
    }
}
