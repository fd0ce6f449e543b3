/*
 * Loads the anim_dots_page_indicator scene from the app's resources and reads typed parameters,
 * each addressed by three names. Floats, ints and interpolators come back as the type asked for.
 * An unknown parameter name or a missing scene throws ParameterInvalidException.
 */
package com.hihonor.hnanimscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.view.animation.Interpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D42: named parameters come from the app's scene xml; unknown names are rejected. */
@RunWith(RobolectricTestRunner.class)
public class AnimSceneTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void readsParametersOfTheScene() throws ParameterInvalidException {
        AnimScene scene = new AnimScene(mContext, "anim_dots_page_indicator");
        // getParameter returns an Object, so the expected values are boxed: 1.0f as a Float and
        // 150 as an Integer, and a value of the other box type would fail equals.
        assertEquals(1.0f, scene.getParameter("dots", "alpha", "toAlpha", AnimScene.TypeValue.TYPE_FLOAT));
        assertEquals(150, scene.getParameter("dots", "alpha", "duration", AnimScene.TypeValue.TYPE_INT));
        Interpolator interpolator = (Interpolator) scene.getParameter("dots", "alpha", "interpolator",
                AnimScene.TypeValue.TYPE_INTERPOLATOR);
        // fast_out_slow_in is well past the middle at half time.
        assertEquals(0.78f, interpolator.getInterpolation(0.5f), 0.02f);

        assertThrows(ParameterInvalidException.class,
                () -> scene.getParameter("dots", "alpha", "toScale", AnimScene.TypeValue.TYPE_FLOAT));
        // The constructor itself throws for a scene name with no matching resource, before any
        // parameter is read.
        assertThrows(ParameterInvalidException.class, () -> new AnimScene(mContext, "anim_missing_scene"));
    }
}
