/*
 * A falling obstacle. init reads its speed and sound index from an int array and picks one of
 * three drop animations at random. Each update moves it down by currentSpeed until its top edge
 * passes the canvas height, and then it becomes inactive.
 */
package com.zaldera.sqe;

public class Avoid extends Actor {

    private int canvasHeight;
    public int sfx;
    
    public Avoid(ScreenIndependenceHelper screenIndHelper) {
        super(screenIndHelper);
    }

    public void init(int actorType, SpriteAnimationData spriteAnimData,
            int[] avoidData, int canvasHeight) {
        super.init(actorType);
        
        this.canvasHeight = canvasHeight;
        
        sprite = new Sprite(spriteAnimData);

        // This is the raw data value; it is converted to pixels only when updateSpeed is called.
        baseSpeed = avoidData[C.DATA_AVOID_SPEED];
        currentSpeed = baseSpeed;
        
        sfx = avoidData[C.DATA_AVOID_SFX];
        
        // randomly choose animation frames from the 3 available ones
        sprite.setCurrentAnimation((int) Math.floor(Math.random()
                * (C.ANIM_AVOID_DROP_3 + 1)));
        
        active = true;
    }

    @Override
    public void update() {
        super.update();
        
        sprite.move(0, currentSpeed);

        if (getY() > canvasHeight) {
            deactivate();
        }
    }

    public void deactivate() {
        active = false;
    }
}
