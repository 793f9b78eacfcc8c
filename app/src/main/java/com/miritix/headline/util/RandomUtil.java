/*
 * Supplies pseudo-random ints from a single lazily created Random seeded with the current time.
 */
package com.miritix.headline.util;

import java.util.Random;

public class RandomUtil {

    private static Random random;

    public static int nextRandomInt() {
        if (random == null) {
            synchronized (RandomUtil.class) {
                if (random == null) {
                    random = new Random(System.currentTimeMillis());
                }
            }
        }
        // The bound of 99 is exclusive, so results range from 0 to 98.
        return random.nextInt(99);
    }
}
