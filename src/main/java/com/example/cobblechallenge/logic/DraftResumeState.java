/*
 * A draft can resume only if the round is 1 to 6, exactly round minus one picks exist, 1 to 3
 * options are offered, and the views match both.
 */
package com.example.cobblechallenge.logic;

public final class DraftResumeState {
    private DraftResumeState() {}
    public static boolean canResume(Integer round, int picked, int options, int viewRound, int viewOptions) {
        return round != null && round >= 1 && round <= 6 && picked == round - 1 && options >= 1 && options <= 3 && viewRound == round && viewOptions == options;
    }
}
