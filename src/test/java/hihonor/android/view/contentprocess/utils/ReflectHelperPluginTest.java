/*
 * Robolectric tests of ReflectHelperPlugin.getValueByExpr on a small Holder, covering chained
 * calls, field reads through $, a {tool} helper with a typed argument, a null argument, and two
 * expressions that give null: {java.io.File}.separator and an unclosed call.
 */
package hihonor.android.view.contentprocess.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectHelperPluginTest {
    public static class Holder {
        private final String name;
        /**
         * Never assigned, so it stays null for the null-argument test.
         */
        String missing;
        String[] files = {"/a.jpg", "/b.mov"};

        Holder(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Test
    public void getValueByExprEvaluatesCallsFieldsAndAllowedClasses() {
        Holder holder = new Holder("x");
        assertEquals("x", ReflectHelperPlugin.getValueByExpr(holder, "getName()"));
        // "x".length() is 1, returned as a boxed Integer that equals the boxed int 1.
        assertEquals(1, ReflectHelperPlugin.getValueByExpr(holder, "getName().length()"));
        // [int]1 passes 1 as an int, selecting files[1], "/b.mov".
        assertEquals("/b.mov", ReflectHelperPlugin.getValueByExpr(holder, "{tool}.getArrayElement($.files, [int]1)"));
        assertNull(ReflectHelperPlugin.getValueByExpr(holder, "{java.io.File}.separator"));
        assertNull(ReflectHelperPlugin.getValueByExpr(holder, "getName("));
    }

    @Test
    public void nullPartOfAnExpressionIsAValue() {
        // $.missing is null, yet isEmpty still gets called with it and yields true rather than the
        // whole expression failing.
        assertEquals(true, ReflectHelperPlugin.getValueByExpr(new Holder("x"), "{android.text.TextUtils}.isEmpty($.missing)"));
    }
}
