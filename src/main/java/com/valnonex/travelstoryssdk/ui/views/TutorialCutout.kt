/*
 * Draws an overlay over the whole canvas with a rectangular hole over targetView. The canvas
 * bounds and the view's on-screen bounds go into one even-odd path, so the area covered by both is
 * left unpainted. The rest is filled in an overlay color chosen by darkMode. The hole is
 * recomputed from the view's current position on every draw.
 */
package com.valnonex.travelstoryssdk.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View

class TutorialCutout(val appContext: Context, val targetView: View, val darkMode: Boolean) : Drawable() {

    val path: Path = Path()
    val targetPath: Path = Path()
    val paint: Paint = Paint()

    override fun draw(canvas: Canvas) {
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        val f = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        path.addRect(f, Path.Direction.CW)

        // find view location on screen
        val location = IntArray(2)
        targetView.getLocationOnScreen(location)

        // get window info to offset the top of the target rect
        val rect = Rect()
        targetView.getWindowVisibleDisplayFrame(rect)
        // The hole's top is location[1] - rect.top + 7; e.g. view y 300 with frame top 63 gives
        // offset 56 and top 244, while the bottom edge is not shifted.
        val offset = rect.top - 7f

        println("TARGET VIEW LOCATION: " + location[0] + ", " + location[1] + ", WIDTH: " + targetView.width + " HEIGHT " + targetView.height)
        val targetViewRect = RectF(
                (location[0]).toFloat(),
                location[1] - offset,
                (location[0] + targetView.width).toFloat(),
                (location[1] + targetView.height).toFloat()
        )
        println("TARGET VIEW TOP: " + rect.top)
        // With EVEN_ODD the winding direction does not matter; the overlap of the two rectangles
        // alone makes the hole.
        path.addRect(targetViewRect, Path.Direction.CCW)

        if (darkMode) {
            paint.color = Color.parseColor("#E6333333")
        } else {
            paint.color = Color.parseColor("#E6FFFFFF")
        }
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.UNKNOWN
}
