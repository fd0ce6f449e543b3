package com.hihonor.uikit.hnbubble.widget;

/**
 * Style constants of bubbles.
 */
public interface HnBubbleStyle {
    /**
     * Where the bubble's arrow points; START and END follow the layout direction, AUTO lets the
     * bubble choose from the space around its anchor. The values are those of the hnArrowDirection
     * attribute.
     */
    enum ArrowDirection {
        AUTO(0),
        TOP(1),
        BOTTOM(2),
        LEFT(3),
        RIGHT(4),
        START(5),
        END(6);

        public final int value;

        ArrowDirection(int value) {
            this.value = value;
        }

        /**
         * @param value attribute value
         * @return the direction of that value, AUTO for an unknown one
         */
        public static ArrowDirection getDirection(int value) {
            for (ArrowDirection direction : values()) {
                if (direction.value == value) {
                    return direction;
                }
            }
            return AUTO;
        }
    }
}
