/*
 * DokoRippleImpl calls this once its diffusion time passes 0.4.
 */
package com.dorbebex.mage.effects.hndokoringeffect;

public interface IDokoRippleListener {
   void onRippleAnimEnd();
}
