/*
 * Stores highlight-stroke and inner-shadow settings and hands them to a transparency engine proxy
 * only when drawing. The setter methods just record values and clear a "configured" flag.
 * drawHighLightStroke calls config, which pushes the settings to the engine when a flag is clear
 * or the draw rectangle's size has changed. It then draws inner shadows if any are set, and then
 * the stroke. The stored rectangle is shared by both checks, so it is updated only after both.
 */
package com.hihonor.uikit.hntransmode

import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect

import com.hihonor.uikit.hnlogger.widget.HnLogger
import com.hihonor.uikit.hntransmode.wrapper.HnMAGETransparencySenseEngineProxy

class TransEngineAdapter {
    companion object {

        private const val TAG = "TransEngineAdapter"

    }
    /**
     * Highlight mode: 0 configures no stroke, 1 uses a gradient angle over the rectangle, 2 uses a
     * rotation around the rectangle's centre.
     */
    private var style: Int = 0
    private var mEngine: HnMAGETransparencySenseEngineProxy? =
        HnMAGETransparencySenseEngineProxy()
    private var hasConfigedHighLight = false
    private var hasConfigedInnerShadow = false
    private var parameters: ArrayList<InnerShadowParameters>? = null
    private var mHighlightBlendMode: BlendMode? = null
    private var mStrokeWidthPx: Int = 0
    private var mRotationInDeg: Int = 0
    private var mGradualAngleInDeg: Float = 0f
    private var mCx: Float = 0f
    private var mCy: Float = 0f
    private var mColors: LongArray? = null
    private var mPositions : FloatArray? = null
    private var mRect : Rect? = null
    /**
     * Only the size is compared, so a rectangle that moved but kept its width and height does not
     * trigger a reconfiguration. A missing previous rectangle counts as changed.
     */
    private fun isRectChanged(rect:Rect,rect2:Rect?):Boolean{
        rect2 ?: return true
        return rect.width() != rect2.width() || rect.height() != rect2.height()
    }

    private fun processParameter(params :ArrayList<InnerShadowParameters>?, rect:Rect){
        params?.forEach {
            val parameter = it.parameter
            // drawStyle 0 uses a rounded-rect path and 1 a circular path. Other values are skipped
            // here but stay in the list.
            when(it.drawStyle){
                0 ->{
                    mEngine?.configInnerShadows(
                        it.isShowColorOnly,
                        parameter.lightPointRadiusX,
                        parameter.lightPointRadiusY,
                        RoundRectUtils.getRoundRectPath(rect,parameter),
                        RoundRectUtils.getOuterShadowPath(rect,parameter),
                        parameter.relativeLightCenterXOffset.toFloat(),
                        parameter.relativeLightCenterYOffset.toFloat())
                }
                1 ->{
                    mEngine?.configInnerShadows(
                        it.isShowColorOnly,
                        parameter.lightPointRadiusX,
                        parameter.lightPointRadiusY,
                        RoundRectUtils.getCircularPath(rect,parameter),
                        RoundRectUtils.getOuterShadowPath(rect,parameter),
                        parameter.relativeLightCenterXOffset.toFloat(),
                        parameter.relativeLightCenterYOffset.toFloat())
                }
            }
        }
    }

    // Reconfigures the engine when settings changed or the draw bounds changed size.
    private fun config(rect:Rect){
        val engine = mEngine?:return
        if (!hasConfigedInnerShadow
            || isRectChanged(rect,mRect)) {
            // The flag is set even when no parameters are stored, so nothing more is done until
            // configInnerShadows or a size change clears it.
            hasConfigedInnerShadow = true
            parameters?.let{
                processParameter(it,rect)
                engine.configInnerShadows(it)
            }

        }
        if (!hasConfigedHighLight
            || isRectChanged(rect,mRect)) {
            hasConfigedHighLight = true
            when(style){
                0->{
                }
                1->{
                    engine.configHighLightStroke(mStrokeWidthPx, mGradualAngleInDeg,
                        rect,mColors,mPositions)
                }
                2->{
                    // Integer division: a 101 by 60 rectangle gives a centre of (50, 30).
                    mCx = (rect.width()/2).toFloat()
                    mCy = (rect.height()/2).toFloat()
                    engine.configHighLightStroke(mStrokeWidthPx,mRotationInDeg, mCx, mCy, mColors,
                        mPositions)
                }
            }

            engine.configHighLightStrokeBlendMode(mHighlightBlendMode)

        }
        // A copy is stored after both checks. Updating it earlier would hide the size change from
        // the highlight check.
        mRect = Rect(rect)
    }

    fun configHighLightStrokeRotation(strokeWidthPx: Int, rotationInDeg: Int, colors: LongArray,
                                      @androidx.annotation.NonNull positions: FloatArray
    ) {
        HnLogger.debug(TAG, "configHighLightStrokeRotation $mEngine $strokeWidthPx $rotationInDeg ")

        // With no engine, the call returns without storing anything.
        if (mEngine == null) {
            return
        }
        mStrokeWidthPx = strokeWidthPx
        mRotationInDeg = rotationInDeg
        mColors = colors
        mPositions = positions
        style = 2
        hasConfigedHighLight = false
    }
    fun configInnerShadows(params: ArrayList<InnerShadowParameters>?) {
        // Passing null turns off inner-shadow drawing in drawHighLightStroke.
        parameters = params
        hasConfigedInnerShadow = false
    }

    fun drawHighLightStroke(c: Canvas?, path: Path?, rect: Rect) {
        HnLogger.debug(TAG,"drawHighLightStroke $style ${parameters?.size}")
        // config must run first so the engine holds paths sized for this rectangle before it
        // draws.
        config(rect)
        if(parameters != null ){
            mEngine?.drawInnerShadows(c,rect,path)
        }
        mEngine?.drawHighLightStroke(c, path)
    }
}
