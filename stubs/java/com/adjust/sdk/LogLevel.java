// Stand-in for the Adjust SDK's LogLevel: written from this app's calls; the real SDK is not served.
package com.adjust.sdk;

public enum LogLevel {
    INFO
}
