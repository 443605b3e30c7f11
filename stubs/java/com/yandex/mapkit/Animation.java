// Stand-in for the map SDK's Animation: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit;

/**
 * Kept only as given: the stand-in map moves its camera at once whatever the type and duration.
 */
public class Animation {
    public enum Type {
        SMOOTH,
        STEP
    }

    private final Type type;
    private final float duration;

    public Animation(Type type, float duration) {
        this.type = type;
        this.duration = duration;
    }
}
