/*
 * Describes one tappable element on a card: a type code, the options it offers, an optional bitmap
 * and label, and a float bounding rectangle. The private constructor forces callers through the
 * three factories. The factories differ only in the type code they set (1, 2 or 3) and in how they
 * compute the bounds. containsPoint does hit testing, while getAnchorX and getCenterY give the
 * item's reference point, with the x value following anchorMode.
 */
package com.ixneren.vc.cards;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixneren.vc.android.common.customization.CustomizationOption;

import java.util.ArrayList;

class CardItem {
        /**
         * Type 1 centers the bitmap on a point given as fractions of rect. With rect left 10,
         * width 200 and item width 0.5, centerX is 110. A 41-pixel-wide bitmap then gets left 110
         * - 20 = 90, because bm.getWidth() / 2 is integer division, and right 131.
         */
        public static CardItem createFromRect(CustomizationOption item, Rect rect, Bitmap bm, String label) {
            CardItem cardItem = new CardItem();
            cardItem.type = 1;

            cardItem.items.add(item);
            cardItem.bitmap = bm;
            cardItem.label = label;
            float centerX = rect.width() * item.getWidth() + rect.left;
            float centerY = rect.height() * item.getHeight() + rect.top;

            cardItem.bounds.left = centerX - bm.getWidth() / 2;
            cardItem.bounds.top = centerY - bm.getHeight() / 2;
            cardItem.bounds.right = cardItem.bounds.left + bm.getWidth();
            cardItem.bounds.bottom = cardItem.bounds.top + bm.getHeight();

            return cardItem;
        }

        /**
         * Type 3 copies the bounds directly and has no bitmap. It sets anchorMode to 1, so
         * getAnchorX returns the left edge instead of the center.
         */
        public static CardItem createFromBounds(CustomizationOption item, float left, float top, float width, float height,  String label) {
            CardItem cardItem = new CardItem();
            cardItem.type = 3;

            cardItem.anchorMode = 1;

            cardItem.items.add(item);
            cardItem.label = label;

            cardItem.bounds.left = left;
            cardItem.bounds.top = top;
            cardItem.bounds.right = left + width;
            cardItem.bounds.bottom = top + height;

            return cardItem;
        }

        /**
         * Type 2 treats (x, y) as the top-left corner and takes the width and height from the
         * bitmap's size.
         */
        public static CardItem createFromBitmap(CustomizationOption item, Bitmap bm, float x, float y, String label) {
            CardItem cardItem = new CardItem();
            cardItem.type = 2;

            cardItem.items.add(item);
            cardItem.bitmap = bm;
            cardItem.label = label;

            cardItem.bounds.left = x;
            cardItem.bounds.top = y;
            cardItem.bounds.right = cardItem.bounds.left + bm.getWidth();
            cardItem.bounds.bottom = cardItem.bounds.top + bm.getHeight();

            return cardItem;
        }


        private CardItem() {
        }

        int type;

        /**
         * Each factory adds one option. The list is package-visible, so other classes in the
         * package may append options, which hasMultipleItems and getItemsArray account for.
         */
        ArrayList<CustomizationOption> items = new ArrayList<CustomizationOption>();

        // 1 anchors at the left edge, 0 at the horizontal center
        private int anchorMode = 0;

        Bitmap bitmap;
        RectF bounds = new RectF();
        String label;
        /**
         * Fixed at construction, between 0 and 299 inclusive.
         */
        int randomOffset = (int) (Math.random() * 300);

        /**
         * @return the anchor x, taking anchorMode into account
         */
        public float getAnchorX() {
            if (anchorMode == 1) {
                return bounds.left;
            }
            return (bounds.left + bounds.right) / 2;
        }

        public float getCenterY() {
            return (bounds.top + bounds.bottom) / 2;
        }

        public boolean containsPoint(float x, float y) {
            return bounds.contains(x, y);
        }

        public boolean hasMultipleItems() {
            return items.size() > 1;
        }

        public CustomizationOption getOption(int i) {
            return items.get(i);
        }

        /**
         * Copies the options into a new array, so changing the result does not change this item's
         * list.
         */
        public CustomizationOption[] getItemsArray() {
            CustomizationOption[] ret = new CustomizationOption[items.size()];
            for (int i = 0;i<ret.length;i++) {
                ret[i] = items.get(i);
            }
            return ret;
        }
    }
