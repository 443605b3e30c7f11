// Stand-in for the map SDK's Error: written from this app's calls; the real SDK is not served.
package com.yandex.runtime;

public interface Error {
}
