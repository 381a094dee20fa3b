package com.lornerel.util;

import android.widget.ImageView;

/**
 * Image Util.
 */
public class ImageUtil {

    /**
     * Calculates the resized primary dimension for the given bounds, actual size and scale type.
     */
    public static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary, ImageView.ScaleType scaleType) {

        // If no dominant value at all, just return the actual.
        if ((0 == maxPrimary) && (0 == maxSecondary)) {
            // A max of 0 means unbounded, so with both unbounded the image keeps its size.
            return actualPrimary;
        }

        // If ScaleType.FIT_XY fill the allotted space
        // Only do this when we know the max primary, otherwise fall into the cases below.
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            // FIT_XY stretches to the bound, ignoring the aspect ratio.
            if (0 == maxPrimary) {
                return actualPrimary;
            }
            return maxPrimary;
        }

        // If primary is unspecified, scale primary to match secondary's scaling ratio.
        if (0 == maxPrimary) {
            // Keeps the aspect ratio. For a 400x800 image with maxSecondary 200: 200/800 = 0.25,
            // so the result is 100.
            double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }

        if (0 == maxSecondary) {
            return maxPrimary;
        }

        // Ratio of secondary to primary. For a 400x200 image it is 0.5.
        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;

        // If ScaleType.CENTER_CROP fill the allotted space but make sure that the
        // actual bigger dimensions are still out of the bounds of the allotted space.
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // Crop: grow the primary until the secondary covers its bound. For max 100x80 and
            // ratio 0.5, 100*0.5 = 50 < 80, so the result is 80/0.5 = 160.
            if ((resized * ratio) < maxSecondary) {
                resized = (int) (maxSecondary / ratio);
            }
            return resized;
        }

        // Fit: shrink so the secondary stays within its bound. For max 100x40 and ratio 0.5, 50 >
        // 40, so the result is 40/0.5 = 80.
        if ((resized * ratio) > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }

    /**
     * Returns the largest power-of-two divisor for use in downscaling a bitmap that will not result in the scaling past the desired dimensions.
     *
     * @param actualWidth   Actual width of the bitmap
     * @param actualHeight  Actual height of the bitmap
     * @param desiredWidth  Desired width of the bitmap
     * @param desiredHeight Desired height of the bitmap
     */
    public static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {

        // Uses the smaller ratio so neither side drops below its desired size. For 1000x800 to
        // 200x300: 5 and 2.67 give min 2.67, so n = 2.
        double wr = actualWidth / (double) desiredWidth;
        double hr = actualHeight / (double) desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }
}
