/*
 * A collectable item with a score. init runs the shared CollectableActor setup, reads the score
 * from data position 3, picks a random drop animation, and sets the animation to play once the
 * item is collected.
 */
package com.zaldera.sqe;

public class Collect extends CollectableActor {
    private static final String DEBUG_TAG = Collect.class.getName();

    public int score;

    public Collect(ScreenIndependenceHelper screenIndHelper) {
        super(screenIndHelper);
    }

    @Override
    public void init(int actorType, SpriteAnimationData spriteAnimData,
            int[] collectData, int canvasHeight) {
        
        super.init(actorType, spriteAnimData, collectData, canvasHeight);

        score = collectData[C.DATA_COLLECT_SCORE];
        
        // randomly choose animation frames from the 3 available ones
        sprite.setCurrentAnimation((int) Math.floor(Math.random()
                * (C.ANIM_COLLECT_DROP_3 + 1)));

        collectAnim = C.ANIM_COLLECT_COLLECTED;
    }
}
