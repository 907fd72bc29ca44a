/*
 * A power-up collectable: after the base init it sets its own collision buffer and its drop and
 * collected animations, then reads its type from the data array.
 */
package com.zaldera.sqe;

public class Power extends CollectableActor
{
    private static final String DEBUG_TAG = Power.class.getName();
    public int powerType;

    public Power(ScreenIndependenceHelper screenIndHelper)
    {
        super(screenIndHelper);
    }

    public void init(int actorType, SpriteAnimationData spriteAnimData, int[] powerData, int canvasHeight)
    {
        super.init(actorType, spriteAnimData, powerData, canvasHeight);
        this.collisionBoxBuffer = this.screenIndHelper.calculatePxAsInt(15);
        this.sprite.setCurrentAnimation(C.ANIM_POWER_DROP);
        this.collectAnim = C.ANIM_POWER_COLLECTED;
        // powerData must hold an entry at index C.DATA_POWER_TYPE.
        this.powerType = powerData[C.DATA_POWER_TYPE];
    }
}
