/*
 * The player's actor: it clamps horizontal moves to the canvas with a small overhang, keeps a
 * collision box inset from the sprite, and drives the sprite's animations from game events and its
 * own tick counters. takeDamage starts the hit animation. When that animation ends, update() takes
 * a life and respawns the player with a blinking, non-collidable grace period. While the player is
 * idle, counters and a random roll now and then start a special idle animation. Collect, powerup
 * and move animations fall back to the default one when done, and reset restores lives, position
 * and the flags.
 */
package com.zaldera.sqe;

import android.graphics.Canvas;
import android.util.Log;

public class PlayerCharacter extends Actor
{
    private static final String DEBUG_TAG = World.class.getName();
    private int canvasHeight;
    private int canvasWidth;
    /**
     * Collision box insets: the top and side ones are raw pixels, while the bottom one is scaled
     * by the helper.
     */
    private int collisionBoxBottomBuffer;
    private int collisionBoxSideBuffer;
    private int collisionBoxTopBuffer;
    /**
     * takeDamage clears this and a respawn or reset sets it again; move() itself never reads it.
     */
    private boolean ableToMove;
    public int numLives;
    /**
     * move() sets this and the end of every update() clears it, so during update() it tells
     * whether move() ran with a nonzero dx since the last update.
     */
    private boolean moving;
    /**
     * update() counts this down while the player is not collidable; at zero the player becomes
     * collidable and fully visible.
     */
    public int spawnInvincibilityTicks;
    /**
     * Special idle timing: the tick count must pass 10, then the update count must pass 25. After
     * that, every tick in the default animation rolls for a special idle.
     */
    private int specialIdleAnimMinTickInterval;
    private int specialIdleAnimProb;
    private int specialIdleAnimTickCount;
    private int specialIdleAnimUpdateTickCount;
    private int specialIdleAnimUpdateTickInterval;

    public PlayerCharacter(SpriteAnimationData animationData, int canvasWidth, int canvasHeight, ScreenIndependenceHelper screenIndHelper)
    {
        super(screenIndHelper);
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.sprite = new Sprite(animationData);
        this.sprite.setCurrentAnimation(C.ANIM_PLAYER_DEFAULT);
        this.numLives = 3;
        this.moving = false;
        this.ableToMove = true;
        this.spawnInvincibilityTicks = 0;
        this.specialIdleAnimMinTickInterval = 10;
        this.specialIdleAnimUpdateTickInterval = 25;
        // A roll succeeds when round(1000 * random) is above 600, which is about a 40% chance per
        // tick.
        this.specialIdleAnimProb = 600;
        this.specialIdleAnimTickCount = 0;
        this.specialIdleAnimUpdateTickCount = 0;
        this.collisionBoxTopBuffer = 20;
        this.collisionBoxSideBuffer = 15;
        this.collisionBoxBottomBuffer = screenIndHelper.calculatePxAsInt(40);
        init(0);
    }

    private void resetSpecialIdleAnimCounters()
    {
        this.specialIdleAnimTickCount = 0;
        this.specialIdleAnimUpdateTickCount = 0;
    }

    public void addNumLives(int additionalLives)
    {
        this.numLives += additionalLives;
    }

    public boolean isAbleToMove()
    {
        return this.ableToMove;
    }

    /**
     * dx is clamped so the sprite can pass each side edge by at most the scaled 30 units. Example
     * with an allowance of 30: canvas 480, x 400 and width 64 give 480-400-64+30 = 46, so a dx of
     * 60 becomes 46. On the left, x 10 gives 40, so -60 becomes -40 and x ends at -30. dy passes
     * through unchanged.
     */
    public void move(int dx, int dy)
    {
        if (dx > 0)
        {
            int distanceToRightEdge = Math.round(this.canvasWidth - getX() - getWidth() + this.screenIndHelper.calculatePx(30));
            if (distanceToRightEdge < dx)
                dx = distanceToRightEdge;
            // The move animation replaces only animations with indices up to
            // ANIM_PLAYER_SPECIAL_IDLE_3; a higher-index animation keeps playing while the player
            // moves.
            if (sprite.getCurrentAnimation() <= C.ANIM_PLAYER_SPECIAL_IDLE_3)
                this.sprite.setCurrentAnimation(C.ANIM_PLAYER_MOVE_RIGHT);
            this.moving = true;
        }
        else if (dx < 0)
        {
            int distanceToLeftEdge = Math.round(getX() + this.screenIndHelper.calculatePx(30));
            if (distanceToLeftEdge < Math.abs(dx))
                dx = -distanceToLeftEdge;
            if (sprite.getCurrentAnimation() <= C.ANIM_PLAYER_SPECIAL_IDLE_3)
                this.sprite.setCurrentAnimation(C.ANIM_PLAYER_MOVE_LEFT);
            this.moving = true;
        }
        super.move(dx, dy);
    }

    public void onCollect()
    {
        this.sprite.setCurrentAnimation(C.ANIM_PLAYER_COLLECT);
    }

    public void onPowerup()
    {
        this.sprite.setCurrentAnimation(C.ANIM_PLAYER_POWERUP);
    }

    public void render(Canvas canvas)
    {
        super.render(canvas);
    }

    public void reset()
    {
        this.numLives = 3;
        // Centres the sprite horizontally and puts its bottom edge 22 scaled units above the
        // canvas bottom. Example: canvas 480x800, sprite 64x96 and a scale of 1 give (208, 682).
        setPosition(this.canvasWidth / 2 - getWidth() / 2, this.canvasHeight - getHeight() - this.screenIndHelper.calculatePxAsInt(22));
        sprite.setCurrentAnimation(C.ANIM_PLAYER_DEFAULT);
        resetSpecialIdleAnimCounters();
        this.spawnInvincibilityTicks = 0;
        this.collidable = true;
        // A reset during the respawn blink would otherwise leave the sprite hidden.
        this.sprite.alpha = 255;
        this.moving = false;
        this.ableToMove = true;
    }

    protected void updateCollisionBox()
    {
        // Example: x 100, y 300, size 64x96 and a bottom buffer of 40 give the box (115, 320, 149,
        // 356).
        this.collisionBox.set(Math.round(getX() + this.collisionBoxSideBuffer), Math.round(getY() + this.collisionBoxTopBuffer), Math.round(getX() + getWidth() - this.collisionBoxSideBuffer), Math.round(getY() + getHeight() - this.collisionBoxBottomBuffer));
    }

    public void takeDamage()
    {
        Log.d(DEBUG_TAG, "Player takeDamage!");
        // collidable is not cleared here but in the next update(), once it sees the hit animation.
        this.sprite.setCurrentAnimation(C.ANIM_PLAYER_HIT);
        this.ableToMove = false;
    }

    public void update()
    {
        super.update();
        // The animation is read once, and the branches below compare against this value even after
        // one of them changes the sprite's animation.
        int currentAnimation = this.sprite.getCurrentAnimation();
        if (currentAnimation == C.ANIM_PLAYER_HIT)
        {
            // Dying: lose a life when the animation ends and respawn with temporary invincibility
            this.collidable = false;
            if (this.sprite.isAnimationEnded() && this.numLives > 0)
            {
                // At zero lives the dying animation is left as is and movement stays disabled, and
                // no further life is taken on the ticks after it.
                this.numLives--;
                if (this.numLives > 0)
                {
                    this.sprite.setCurrentAnimation(C.ANIM_PLAYER_DEFAULT);
                    this.ableToMove = true;
                    this.spawnInvincibilityTicks = C.SPAWN_INVINCIBILITY_TICKS;
                }
            }
        }
        else
        {
            if (!this.collidable)
            {
                if (this.spawnInvincibilityTicks <= 0)
                {
                    this.collidable = true;
                    this.sprite.alpha = 255;
                }
                else
                {
                    // Blink while invincible
                    this.spawnInvincibilityTicks--;
                    // The alpha flips whenever the remaining count is a multiple of 4, so the
                    // sprite toggles visibility every 4 ticks.
                    if (this.spawnInvincibilityTicks % 4 == 0)
                    {
                        if (this.sprite.alpha == 0)
                            this.sprite.alpha = 255;
                        else
                            this.sprite.alpha = 0;
                    }
                }
            }
            if (currentAnimation == C.ANIM_PLAYER_DEFAULT)
            {
                if (this.specialIdleAnimTickCount > this.specialIdleAnimMinTickInterval)
                {
                    if (this.specialIdleAnimUpdateTickCount > this.specialIdleAnimUpdateTickInterval)
                    {
                        // The update count stops growing once it passes 25, so the roll repeats
                        // every tick until it succeeds. ceil(3 * random) gives 1, 2 or 3, and 0
                        // only when random() returns exactly 0; that value is used directly as the
                        // animation index.
                        if (Math.round(1000.0D * Math.random()) > this.specialIdleAnimProb)
                            this.sprite.setCurrentAnimation((int)Math.round(Math.ceil(3.0D * Math.random())));
                    }
                    else
                        this.specialIdleAnimUpdateTickCount++;
                }
                else
                    this.specialIdleAnimTickCount++;
            }
            else if ((currentAnimation > C.ANIM_PLAYER_DEFAULT) && (currentAnimation <= C.ANIM_PLAYER_SPECIAL_IDLE_3))
            {
                if (this.sprite.isAnimationEnded())
                {
                    this.sprite.setCurrentAnimation(C.ANIM_PLAYER_DEFAULT);
                    resetSpecialIdleAnimCounters();
                }
            }
            else if (((currentAnimation == C.ANIM_PLAYER_COLLECT) || (currentAnimation == C.ANIM_PLAYER_POWERUP)) && (this.sprite.isAnimationEnded()))
            {
                this.sprite.setCurrentAnimation(C.ANIM_PLAYER_DEFAULT);
                resetSpecialIdleAnimCounters();
            }
            // Uses the value read at the start, so a move animation gives way only when move() was
            // not called since the previous update.
            if (((currentAnimation == C.ANIM_PLAYER_MOVE_LEFT) || (currentAnimation == C.ANIM_PLAYER_MOVE_RIGHT)) && !this.moving)
            {
                this.sprite.setCurrentAnimation(C.ANIM_PLAYER_DEFAULT);
                resetSpecialIdleAnimCounters();
            }
        }
        // Cleared on every tick, so move() has to be called on each tick to keep the move
        // animation going.
        this.moving = false;
    }
}
