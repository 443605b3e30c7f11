// Stand-in for the map SDK's MapObject: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.map;

public class MapObject {
    private Object userData;

    MapObject() {
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public Object getUserData() {
        return userData;
    }
}
