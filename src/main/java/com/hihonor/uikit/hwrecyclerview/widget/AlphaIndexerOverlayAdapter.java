package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;

/**
 * Base adapter for the alphabetical index overlay.
 */
public abstract class AlphaIndexerOverlayAdapter extends RecyclerView.Adapter {

    /**
     * Prefix String Type Information Class.
     */
    public static class FamilyNameInfo {
        /**
         * Pairs an index string with the list position it maps to. Neither value can change after
         * construction.
         */
        private String mFamilyName;
        private int mPosition;

        /**
         * Default construction.
         */
        public FamilyNameInfo() {
            // The default is an empty name with position -1, which lies outside any adapter range.
            this("", -1);
        }

        /**
         * Construct with parameters.
         *
         * @param familyName string value
         * @param position prefix position
         */
        public FamilyNameInfo(final String familyName, final int position) {
            mFamilyName = familyName;
            mPosition = position;
        }

        /**
         * get family name text.
         *
         * @return family name
         */
        public String getFamilyNameText() {
            return mFamilyName;
        }

        /**
         * get position.
         *
         * @return mPosition
         */
        public int getPosition() {
            return mPosition;
        }
    }

    /**
     * Wraps the item view and adds no state of its own.
     */
    class FamilyNameHolder extends RecyclerView.ViewHolder {
        FamilyNameHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * FamilyName View Cache Class.
     */
    public static class FamilyNameViewCache {
        /**
         * The layout must hold a TextView with id familyname_list_item. If it is missing, this
         * field stays null; if the view has another type, the cast throws.
         */
        private final TextView familyNameTextView;
        /**
         * Stays 0 until setPosition is called.
         */
        private int position;

        public FamilyNameViewCache(View view) {
            familyNameTextView = (TextView) view.findViewById(R.id.familyname_list_item);
        }

        /**
         * get family name text view.
         *
         * @return TextView
         */
        public TextView getFamilyNameTextView() {
            return familyNameTextView;
        }

        /**
         * get position.
         *
         * @return int
         */
        public int getPosition() {
            return position;
        }

        /**
         * set position.
         *
         * @param position the pos
         */
        public void setPosition(int position) {
            this.position = position;
        }
    }

}
