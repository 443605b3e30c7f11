// Stand-in for the map SDK's NativeObject: written from this app's calls; the real SDK is not served.
package com.yandex.runtime;

public class NativeObject {
}
