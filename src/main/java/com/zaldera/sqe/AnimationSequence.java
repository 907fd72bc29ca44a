/*
 * Holds an ordered array of frame numbers plus a looping flag, and getFrame maps a position in the
 * sequence to its frame number. The array reference is stored as given.
 */
package com.zaldera.sqe;

public class AnimationSequence {
    private int[] sequence;
    private boolean looping;

    public AnimationSequence(int[] sequence, boolean looping) {
        this.sequence = sequence;
        this.looping = looping;
    }

    public int getNumFrames() {
        return sequence.length;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public int getFrame(int index) {
        return sequence[index];
    }
}
