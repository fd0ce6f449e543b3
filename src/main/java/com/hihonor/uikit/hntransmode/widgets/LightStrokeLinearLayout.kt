/*
 * A LinearLayout that draws its children normally and then overlays a rounded-rectangle highlight
 * stroke through a TransEngineAdapter. Both configuration methods create the shared adapter on
 * first use. setHighLightStrokeConfig also stores the geometry and enables the stroke. draw
 * rebuilds the outline on each frame, and unRegisterEngineAdapter turns the stroke off and drops
 * the adapter.
 */
package com.hihonor.uikit.hntransmode.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

import com.hihonor.uikit.hntransmode.InnerShadowParameters
import com.hihonor.uikit.hntransmode.TransEngineAdapter

import java.util.ArrayList

/**
 * 具有描边物效（描边物质+内阴影）的LinearLayout基础控件
 */
class LightStrokeLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val path by lazy { Path() }
    private var strokeWidthPx = 0
    private var radiusX = 0f
    private var radiusY = 0f
    private var transAdapter: TransEngineAdapter? = null
    private var isHighLightStrokeEnable = false

    /**
     * 设置内阴影
     */
    fun configInnerShadows(arrayList: ArrayList<InnerShadowParameters>?) {
        if (transAdapter == null) {
            transAdapter = TransEngineAdapter()
        }
        transAdapter?.configInnerShadows(arrayList)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (!isHighLightStrokeEnable) {
            return
        }
        // Insetting by half the stroke width keeps a stroke centred on the path inside the view; a
        // 4px stroke on a 100x50 view gives the rect (2, 2, 98, 48).
        val halfWidth = strokeWidthPx / 2f
        // The path is reused across frames, so it must be cleared or the outlines would pile up.
        path.reset()
        val rectF = RectF(halfWidth, halfWidth, width - halfWidth, height - halfWidth)
        path.addRoundRect(rectF, radiusX, radiusY, Path.Direction.CW)
        transAdapter?.drawHighLightStroke(
            canvas, path, Rect(
                0, 0, width,
                height
            )
        )
    }

    fun setHighLightStrokeConfig(
        strokeWidthPx: Int,
        rotation: Int,
        positions: FloatArray,
        colors: LongArray,
        radiusX: Float,
        radiusY: Float
    ) {
        if (transAdapter == null) {
            transAdapter = TransEngineAdapter()
        }
        transAdapter?.configHighLightStrokeRotation(strokeWidthPx, rotation, colors, positions)
        this.strokeWidthPx = strokeWidthPx
        isHighLightStrokeEnable = true
        this.radiusX = radiusX
        this.radiusY = radiusY
    }

    fun unRegisterEngineAdapter() {
        isHighLightStrokeEnable = false
        // A later configInnerShadows call builds a fresh adapter, so any earlier shadow setup is
        // not kept.
        transAdapter = null
        // Redraws the view so the stroke disappears.
        invalidate()
    }
}
