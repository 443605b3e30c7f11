// Stand-in for the map SDK's Highlight: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.suggest;

import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

public class Highlight implements Serializable {
    @Override
    public void serialize(Archive archive) {
        // Has no fields to write or read.
    }
}
