/*
 * Loads one sprite's frame images and animation sequences from Android resources, building each
 * resource name from a shared prefix, and then answers lookups for each animation. All frames are
 * decoded once into a single array. Each animation sequence lists indices into that array, so a
 * frame lookup first goes through the sequence and then reads the shared array.
 */
package com.zaldera.sqe;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

//This class will hold all of the Sprite's data

public class SpriteAnimationData {
	private static final String DEBUG_TAG = SpriteAnimationData.class
			.getName();
	/**
	 * Indexed by the number in the frame's resource name, starting at 0; sequences store indices
	 * into this array.
	 */
	private Drawable[] frames;
	private AnimationSequence[] animationSequences;

	public SpriteAnimationData(Resources res, String fileNamePrefix,
			int numFrames, int numAnimations,
			ScreenIndependenceHelper screenIndHelper) {
		frames = new Drawable[numFrames];
		animationSequences = new AnimationSequence[numAnimations];
		Log.d(DEBUG_TAG, "Loading Sprite Animation Data for "
				+ fileNamePrefix);
		String frameNumberPadding;
		for (int i = 0; i < numFrames; i++) {
			// Pads the frame number to four digits, so frame 3 becomes "prefix_0003" and frame 12
			// becomes "prefix_0012".
			frameNumberPadding = "000";
			if (i >= 10)
				frameNumberPadding = "00";

			String drawableFullName = fileNamePrefix + "_" + frameNumberPadding
					+ i;
			Log.d(DEBUG_TAG, "Loading Frame: " + drawableFullName);
			// The drawable is found by name through getIdentifier, then scaled for the screen
			// before it is stored.
			frames[i] = screenIndHelper.makeScaledDrawable(res, res
					.getIdentifier(drawableFullName, C.DRAWABLE_ASSETS_TYPE_NAME,
							C.ASSETS_PACKAGE_NAME));

		}

		for (int i = 0; i < numAnimations; i++) {
			String intArrayFullName = fileNamePrefix + "_anim_sequence_" + i;
			Log.d(DEBUG_TAG, "Loading Animation Sequence: " + intArrayFullName);
			int[] thisAnimSequence = res.getIntArray(res.getIdentifier(
					intArrayFullName, C.INT_ARRAY_ASSETS_TYPE_NAME, C.ASSETS_PACKAGE_NAME));
			String attrsFullName = fileNamePrefix + "_anim_attrs_" + i;
			Log.d(DEBUG_TAG, "Loading Animation Attributes: " + attrsFullName);
			int[] animAttributes = res.getIntArray(res.getIdentifier(
					attrsFullName, C.INT_ARRAY_ASSETS_TYPE_NAME, C.ASSETS_PACKAGE_NAME));
			// Only the first attribute is read: any nonzero value marks the animation as looping.
			boolean looping;
			if (animAttributes[0] != 0)
				looping = true;
			else
				looping = false;

			animationSequences[i] = new AnimationSequence(thisAnimSequence,
					looping);
		}
	}

	/**
	 * The frame argument is a position within the animation, which the sequence maps to a frame
	 * index; for example, position 1 of a sequence {4, 5} returns frames[5].
	 */
	public Drawable getFrameImgForAnimation(int animation, int frame) {
		return frames[animationSequences[animation].getFrame(frame)];
	}

	public int getNumFramesForAnimation(int animation) {
		return animationSequences[animation].getNumFrames();
	}

	public boolean isAnimationLooping(int animation) {
		return animationSequences[animation].isLooping();
	}
}
