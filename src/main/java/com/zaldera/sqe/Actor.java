/*
 * Shared base for on-screen game objects. It wraps a Sprite for drawing, position and animation,
 * keeps an integer collision box in step with that sprite, and tests overlap with other actors.
 * Subclasses must assign sprite and call init before update, render or collidesWith, because the
 * sprite and the box are null until then. Each update refreshes the box from the current position
 * and then advances the sprite one frame.
 */
package com.zaldera.sqe;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public abstract class Actor {
    private static final String DEBUG_TAG = Actor.class.getName();

    protected boolean active;
    protected boolean collidable;
    
    // character type
    protected int actorType;

    // sprite
    protected Sprite sprite;

    // base speed
    protected float baseSpeed;
    /**
     * Pixel speed per tick as set by updateSpeed; subclasses start it equal to baseSpeed in their
     * init.
     */
    protected float currentSpeed;

    protected Rect collisionBox;

    private Paint collisionBoxDebugPaint;

    protected ScreenIndependenceHelper screenIndHelper;

    public Actor(ScreenIndependenceHelper screenIndHelper) {
        this.screenIndHelper = screenIndHelper;
        collisionBoxDebugPaint = new Paint();
        collisionBoxDebugPaint.setAntiAlias(false);
        collisionBoxDebugPaint.setARGB(127, 0, 0, 0);
    }

    public void init(int actorType) {
        this.actorType = actorType;
        collisionBox = new Rect();

        active = true;
        collidable = true;
    }
    
    /**
     * The box is set before any subclass moves the sprite, so during collision checks it reflects
     * the position at the start of this tick.
     */
    public void update() {
        updateCollisionBox();

        sprite.nextFrame();
    }

    protected void updateCollisionBox() {
        // Each edge is rounded on its own: x 10.4 with width 20 gives left 10 and right
        // round(30.4) = 30.
        collisionBox.set(getXAsInt(), getYAsInt(), Math
                .round(getX() + getWidth()), Math.round(getY() + getHeight()));
    }

    public void render(Canvas c) {
        sprite.render(c);
    }
    
    public void move(int x, int y) {
        sprite.move(x, y);
    }

    public void setPosition(int x, int y) {
        sprite.setPosition(x, y);
    }

    /**
     * For example, baseSpeed 4 with modifier 1.5 passes 6 to calculatePx, and the result is stored
     * as the pixel speed.
     */
    public void updateSpeed(float speedModifier) {
        this.currentSpeed = screenIndHelper.calculatePx(baseSpeed
                * speedModifier);
        Log.d(DEBUG_TAG, "Speed: " + currentSpeed);
    }

    public float getX() {
        return sprite.getX();
    }

    public float getY() {
        return sprite.getY();
    }

    public int getXAsInt() {
        return Math.round(getX());
    }

    public int getYAsInt() {
        return Math.round(getY());
    }

    public int getHeight() {
        return sprite.getHeight();
    }

    public int getWidth() {
        return sprite.getWidth();
    }

    public boolean collidesWith(Actor otherActor) {
        // Only this actor's flag is checked, so the other actor's collidable state is ignored.
        if (collidable) {
            return Rect.intersects(collisionBox, otherActor.collisionBox);            
        }
        else {
            return false;
        }
    }

    public int getCurrentAnimation() {
        return sprite.getCurrentAnimation();
    }

    public void restoreAnimationState(int animation, int frame) {
        sprite.restoreAnimationState(animation, frame);
    }

    public int getCurrentFrame() {
        return sprite.getCurrentFrame();
    }
}
