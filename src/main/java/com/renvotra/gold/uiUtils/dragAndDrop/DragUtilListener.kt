/*
 * Callbacks VerticalDragUtil fires as a drag starts, ends, and enters or leaves its target band.
 */
package com.renvotra.gold.uiUtils.dragAndDrop

interface DragUtilListener{
    fun onDraggFinished()
    fun onDraggStarted()
    fun onDraggableEnterTarget()
    fun onDraggableLeaveTarget()
}
