/* Stand-in for the Honor OS framework's Presentation: an app clip's name and icon in one language. */
package com.hihonor.android.appclip.extraInfo;

import java.io.Serializable;

public class Presentation implements Serializable {
    private static final long serialVersionUID = 1L;

    public String language;

    public String name;

    public Picture picture;

    /**
     * The pictures of a presentation.
     */
    public static class Picture implements Serializable {
        private static final long serialVersionUID = 1L;

        public Icon icon;
    }

    /**
     * The icon sizes.
     */
    public static class Icon implements Serializable {
        private static final long serialVersionUID = 1L;

        public Image large;
    }

    /**
     * One image, by URL.
     */
    public static class Image implements Serializable {
        private static final long serialVersionUID = 1L;

        public String url;
    }
}
