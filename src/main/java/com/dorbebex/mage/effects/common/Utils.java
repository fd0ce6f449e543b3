/*
 * Linear blend of two floats that throws for t outside 0 to 1; for example, mix(2, 6, 0.25) gives
 * 2*0.75 + 6*0.25 = 3.
 */
package com.dorbebex.mage.effects.common;

public abstract class Utils {
   public static float mix(float start, float end, float t) {
      if (t >= 0.0F && t <= 1.0F) {
         return start * (1.0F - t) + end * t;
      } else {
         throw new IllegalArgumentException("t must be between 0 and 1");
      }
   }
}
