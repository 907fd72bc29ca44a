/*
 * Base for items the player picks up. init builds the sprite and reads speed and sound from the
 * data array. Each update moves the item down and deactivates it when its collect animation has
 * ended or its top edge passes the canvas height. Calling collected clears collidable and switches
 * to collectAnim, so the item stops colliding but keeps falling until that animation finishes.
 * Subclasses set collectAnim after calling init.
 */
package com.zaldera.sqe;

import android.util.Log;

public abstract class CollectableActor extends Actor {
    private static final String DEBUG_TAG = CollectableActor.class.getName();

    protected int collectAnim;
    public int sfx;
    private int canvasHeight;

    /**
     * Pixels trimmed from each side of the collision box; init sets it to 0. With a buffer of 3, a
     * sprite at x 10 with width 20 gets a box from 13 to 27.
     */
    protected int collisionBoxBuffer;

    public CollectableActor(ScreenIndependenceHelper screenIndHelper) {
        super(screenIndHelper);
    }

    public void init(int actorType, SpriteAnimationData spriteAnimData,
            int[] collectData, int canvasHeight) {
        
        super.init(actorType);

        this.canvasHeight = canvasHeight;
        
        sprite = new Sprite(spriteAnimData);

        baseSpeed = collectData[C.DATA_COLLECT_SPEED];
        currentSpeed = baseSpeed;
        
        sfx = collectData[C.DATA_COLLECT_SFX];

        active = true;
        collidable = true;
        
        collisionBoxBuffer = 0;
    }
    
    @Override
    public void update() {
        super.update();
        
        sprite.move(0, currentSpeed);

        // if the collect animation ended, set to not active
        int currentAnim = sprite.getCurrentAnimation();
        if (currentAnim == collectAnim && sprite.isAnimationEnded()) {
            Log.d(DEBUG_TAG, "collect animation ended!");
            deactivate();
        }
        // deactivate once it has fallen below the canvas
        if (getY() > canvasHeight) {
            deactivate();
        }
    }
    
    @Override
    protected void updateCollisionBox() {
        collisionBox.set(Math.round(getX() + collisionBoxBuffer), Math.round(getY() + collisionBoxBuffer),
                Math.round(getX() + getWidth() - collisionBoxBuffer), Math.round(getY() + getHeight() - collisionBoxBuffer));
    }

    public void deactivate() {
        Log.d(DEBUG_TAG, "deactivate collectible");
        active = false;
    }

    public void collected() {
        collidable = false;
        sprite.setCurrentAnimation(collectAnim);
    }
    
    public boolean isCollected() {
        return !collidable;
    }
}
