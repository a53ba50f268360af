/*
 * Returns integers in [low, high] by scaling doubles from one static pool of 101 Math.random()
 * values shared by every instance; each draw reads a random slot and then refills it.
 */
package com.soltedex.connect.common.biz.subscription;

public class RandomIntGenerator {
    private static final int BUFFER_SIZE = 101;

    public RandomIntGenerator(int low, int high) {
        this.low = low;
        this.high = high;
    }

    public int getRandomInt() {
        // The range is inclusive: low 1, high 6 and r 0.5 give 1 + (int)(6 * 0.5) = 4.
        return low + (int) ((high - low + 1) * nextRandom());
    }

    private static double nextRandom() {
        int i = (int) (Math.random() * BUFFER_SIZE);
        if (i == BUFFER_SIZE)
            i = BUFFER_SIZE - 1;
        double r = buffer[i];
        buffer[i] = Math.random();
        return r;
    }

    private static double buffer[] = new double[BUFFER_SIZE];
    private int low;
    private int high;

    static {
        for (int i = 0; i < BUFFER_SIZE; i++)
            buffer[i] = Math.random();
    }
}
