package com.zaldera.sqe;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

/**
 * Scales art laid out for a 320px-wide canvas onto the real canvas width.
 */
public class ScreenIndependenceHelper {
    private static final String DEBUG_TAG = "ScreenIndependenceHelper";
    public static final int CROP_TOP_AND_BOTTOM = 1;
    public static final int CROP_BOTTOM = 2;
    private float pxWidthRatio;
    private float densityRatio;
	
    public ScreenIndependenceHelper(int canvasWidth, float densityRatio) {
        // canvasWidth represents the width we're drawing 
        // on (after hardcoding to landscape). We want our
        // graphics and fonts to be Drawn at the same virtual
        // size no matter what screen density we're drawing on,
        // so everything is scaled relative to a 320px wide canvas.
        this.pxWidthRatio = (float) canvasWidth / C.WIDTH_HVGA;
        this.densityRatio = densityRatio;
    }
    public float calculatePx(int px) {
        return calculatePx((float) px);
    }
    public float calculatePx(float px) {
        return px * this.pxWidthRatio;
    }
    public int calculatePxAsInt(int px) {
        return Math.round(calculatePx(px));
    }
    public float getPxWidthRatio() {
        return this.pxWidthRatio;
    }
    public float getDensityRatio() {
        return this.densityRatio;
    }
    public Bitmap makeScaledImage(Resources resources, int resourceID) {
        Matrix scaleMatrix = new Matrix();
        Log.d(DEBUG_TAG, "makeScaledImage. scaleRatio " + this.pxWidthRatio + ", densityRatio: " + this.densityRatio);
        // With a 480px canvas and densityRatio 1.5, pxWidthRatio is 1.5 and the bitmap is scaled
        // by 1.0.
        float finalScaleRatio = this.pxWidthRatio / this.densityRatio;
        scaleMatrix.setScale(finalScaleRatio, finalScaleRatio);
        // Throws ClassCastException if the resource is not a bitmap drawable.
        BitmapDrawable image = (BitmapDrawable) resources.getDrawable(resourceID);
        Bitmap scaledImage = Bitmap.createBitmap(image.getBitmap(),
                                                 0 /* start x */,
                                                 0 /* start y */,
                                                 image.getIntrinsicWidth(),
                                                 image.getIntrinsicHeight(),
                                                 scaleMatrix,
                                                 false /* don't filter */); 
        return scaledImage;
    }
    public BitmapDrawable makeScaledDrawable(Resources resources, int resourceID) {
        BitmapDrawable result = new BitmapDrawable(this.makeScaledImage(resources, resourceID));
        // Makes the intrinsic size follow the display's density rather than the default density.
        result.setTargetDensity(resources.getDisplayMetrics());
        return result;
    }
    public Bitmap makeStretchableBackground(BitmapDrawable originalDrawable, int screenWidth, int screenHeight, int option) {
        // crops the original background to the screen's aspect ratio, without changing its density.
		int originalWidth = originalDrawable.getIntrinsicWidth();
		int originalHeight = originalDrawable.getIntrinsicHeight();
		Log.d(DEBUG_TAG, "bgImg size(" + originalWidth + "," + originalHeight);
		int targetWidth = screenWidth;
		// Width is capped at the image width because createBitmap cannot read past the source.
		if (targetWidth > originalWidth) {
		    targetWidth = originalWidth;		    
		}
		int targetHeight = screenHeight;
        // Only a screen taller than the image recomputes height, from the screen's aspect ratio
        // and the capped width. For a 480x320 screen and a 400x300 image, height becomes round(400
        // / 1.5) = 267. Where that still exceeds the image, the full height is kept and the width
        // follows the aspect ratio instead: a 480x854 screen over a 320x480 image gives 270x480.
        if (targetHeight > originalHeight){
            float desiredAspectRatio = ((float) screenWidth) / ((float) screenHeight);
            targetHeight = Math.round(targetWidth / desiredAspectRatio);
            if (targetHeight > originalHeight) {
                targetHeight = originalHeight;
                targetWidth = Math.round(originalHeight * desiredAspectRatio);
            }
		}
		// any other option just cuts the bottom
		int startY = 0;
		if (option == ScreenIndependenceHelper.CROP_TOP_AND_BOTTOM) {
	        // cut off (roughly) equal sections from top and bottom		    
		    int cropAmt = originalHeight - targetHeight;
		    // Integer halving, so an odd remainder goes to the bottom: 300 - 267 = 33 gives startY
		    // 16.
		    startY = cropAmt * 500/1000;
		}
        Bitmap matchedImage;
        // Crops only; the pixels are not rescaled.
        matchedImage = Bitmap.createBitmap(originalDrawable.getBitmap(),
                0 /*startX*/, startY /* starty */,
                targetWidth, targetHeight);
		return matchedImage;
	}
}
