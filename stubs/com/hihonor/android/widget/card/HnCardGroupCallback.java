/*
 * Stand-in for the Honor OS framework's HnCardGroupCallback: an adapter tells the Honor list which rows form one
 * card and where their dividers start and end.
 */
package com.hihonor.android.widget.card;

public interface HnCardGroupCallback {
    int getCardGroupId(int position);

    int getDividerPaddingStart(int position);

    int getDividerPaddingEnd(int position);
}
