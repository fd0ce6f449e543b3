/*
 * Computes the geometry of a smoothed rounded corner from a radius, a smoothness and the shape's
 * bounds, leaving every result in public fields that callers read after calculate. The ratio set
 * through enableCurveOptimization or setCurveOptimizationRatio caps the corner's extent p, so it
 * must be set before calculate.
 */
package com.dorbebex.mage.algorithm;

import android.util.Log;

public class FigmaFormula {

  public float a;
  public float b;
  public float c;
  public float radius;
  public float d;
  public float smoothness;
  public float alphaInDeg;
  public float betaInDeg;
  public float p;
  public float thetaInDeg;
  public float l;
  private final String TAG = "FigmaFormula";
  public final int VERSION = 20250526;
  final float DEFAULT_RATIO = 0.6545454f;
  private float goldenRatio = DEFAULT_RATIO;
  private static boolean hasPrintInfo = false;

  public FigmaFormula() {
    if (!hasPrintInfo) {
      hasPrintInfo = true;
      Log.i("MAGE","Welcome to use MAGEAlgorithm Rounder Corner Formula \nApi Version:"+VERSION+"\n");
    }
  }

  private double DEG_TO_RAD(float deg) {
    return Math.toRadians(deg);
  }

  /**
   * The radius is clamped to half the shorter side before use. For radius 50, smoothness 0.6 and
   * 80x200 bounds, the radius becomes 40, alpha 27, beta 36 and theta 27, and p = min(80 *
   * 0.6545454, 1.6 * 40) = 52.36.
   */
  public void calculate(float radius, float smoothness, float width, float height) {
    this.smoothness = smoothness;
    float boundsMin = Math.min(width, height);
    float radiusMax = boundsMin / 2;
    float radiusVal = radius;
    if (radius > radiusMax)
      radiusVal = radiusMax;
    this.radius = radiusVal;

    this.p = Math.min(boundsMin * goldenRatio, (smoothness + 1) * radiusVal);
    float alpha = 45 * smoothness;
    float beta = 90 * (1 - smoothness);
    float theta = (90 - beta) / 2;
    this.alphaInDeg = alpha;
    this.betaInDeg = beta;
    this.thetaInDeg = theta;
    float tanAlpha = (float) Math.tan(DEG_TO_RAD(alpha));
    this.l = (float) (Math.sin(DEG_TO_RAD(beta / 2)) * radiusVal * Math.sqrt(2));
    this.c = (float) ((float) (radiusVal * Math.tan(DEG_TO_RAD(theta / 2))) * Math.cos(DEG_TO_RAD(alpha)));
    this.d = this.c * tanAlpha;
    this.b = (p - this.l - this.c - this.d) / 3;
    this.a = this.b * 2;
  }

  public void enableCurveOptimization(boolean enable) {
    goldenRatio = enable ? DEFAULT_RATIO : 0.5f;
  }

  public void setCurveOptimizationRatio(float ratio) {
    goldenRatio = ratio;
  }
}
