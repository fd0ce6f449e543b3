/*
 * Integer identifiers for raw shader source resources, passed as the resId argument to the
 * ShaderUtils loaders.
 */
package com.dorbebex.mage.effects;

public abstract class R$raw {
   public static final int astr_particle_vertex = 2131623937;
   public static final int common_vertex = 2131623940;
   public static final int doko_fragment = 2131623943;
   public static final int dokoripple_fragment = 2131623945;
   public static final int magicsidebar_fragment = 2131623955;
   public static final int sidebar_particle_fragment = 2131623973;
}
