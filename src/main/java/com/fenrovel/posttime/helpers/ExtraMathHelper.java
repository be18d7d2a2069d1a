/*
 * Maps a value linearly between two ranges. Example: map(60, 40, 80, 0, 1) gives 0.5. Values
 * outside the input range extrapolate rather than clamp.
 */
package com.fenrovel.posttime.helpers;

public class ExtraMathHelper {

    // maps value linearly from the range inMin..inMax onto outMin..outMax
    public static float map(float value, float inMin, float inMax, float outMin, float outMax) {
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }
}
