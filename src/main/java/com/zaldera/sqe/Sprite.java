/*
 * Draws one frame of an animation held in SpriteAnimationData at a float position, with a settable
 * alpha; the position is rounded to whole pixels when drawn. The draw size is fixed at
 * construction from frame 0 of animation 0. Callers advance frames with nextFrame, which loops or
 * holds on the last frame as the animation data dictates. isAnimationEnded reports that hold.
 */
package com.zaldera.sqe;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class Sprite {
    private static final String DEBUG_TAG = Sprite.class.getName();
    private int currentAnimation;
    private int currentFrame;
    private int drawWidth;
    private int drawHeight;
    private float x;
    private float y;
    public int alpha;
    private SpriteAnimationData animationData;
    public Sprite(SpriteAnimationData animationData) {
        this.animationData = animationData;
        // Every frame of every animation is later stretched into this one size.
        this.drawWidth = animationData.getFrameImgForAnimation(0,0).getIntrinsicWidth();
        this.drawHeight = animationData.getFrameImgForAnimation(0,0).getIntrinsicHeight();
        this.alpha = 255;
    }
    public void render(Canvas gc) {
        Drawable currentFrameImg = 
            this.animationData.getFrameImgForAnimation(this.currentAnimation, this.currentFrame);          
        currentFrameImg.setAlpha(this.alpha);
        // Bounds use the rounded position: at x 10.6 with width 32, the frame spans 11 to 43.
        currentFrameImg.setBounds(this.getXAsInt(), this.getYAsInt(),
                this.getXAsInt() + this.drawWidth, this.getYAsInt() + this.drawHeight);
        currentFrameImg.draw(gc);
    }
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }
    public void move(float xAdjustment, float yAdjustment) {
        this.x += xAdjustment;
        this.y += yAdjustment;
    }
    public int getXAsInt() {
        return Math.round(this.x);
    }
    public int getYAsInt() {
        return Math.round(this.y);
    }
    public float getX() {
        return this.x;
    }
    public float getY() {
        return this.y;
    }
    public void nextFrame() {
        int numFrames = this.animationData.getNumFramesForAnimation(this.currentAnimation);
        this.currentFrame++;
        // With three frames, stepping past index 2 gives 3, which wraps to 0 when looping and is
        // pulled back to 2 otherwise.
        if (this.currentFrame >= numFrames) {
            if (this.animationData.isAnimationLooping(this.currentAnimation)) {
                this.currentFrame = 0;
            } else {
                // stay stuck at the last frame
                this.currentFrame = numFrames-1; 
            }
        }
    }
    
    public int getHeight() {
        return this.drawHeight;
    }
    public int getWidth() {
        return this.drawWidth;
    }
    public int getCurrentAnimation() {
        return this.currentAnimation;
    }
    public int getCurrentFrame() {
        return this.currentFrame;
    }    
    public void setCurrentAnimation(int animation) {
        this.currentAnimation = animation;
        // Each switch starts the new animation from its first frame.
        this.currentFrame = 0;
    }
    public void restoreAnimationState(int animation, int frame) {
        this.currentAnimation = animation;
        this.currentFrame = frame;
    }    
    /**
     * A looping animation never counts as ended; a non-looping one ends whenever its frame index
     * equals its last index.
     */
    public boolean isAnimationEnded() {
        return (!this.animationData.isAnimationLooping(this.currentAnimation) && 
                (this.currentFrame == (this.animationData.getNumFramesForAnimation(this.currentAnimation) - 1)));
        
    }
}
