// Stand-in for the map SDK's Serializable: written from this app's calls; the real SDK is not served.
package com.yandex.runtime.bindings;

public interface Serializable {
    void serialize(Archive archive);
}
