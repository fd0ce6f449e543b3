/*
 * DokoRingImpl calls this once its diffusion time passes 0.6.
 */
package com.dorbebex.mage.effects.hndokoringeffect;

public interface IDokoRingListener {
   void onDiffusionAnimEnd();
}
