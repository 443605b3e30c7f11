// Stand-in for the map SDK's HistoryManager: written from this app's calls; the real SDK is not served.
package com.yandex.mapkit.suggest;

public interface HistoryManager {
    void selectMatched(String text, int amount, HistoryListener listener);
    void selectRecent(int amount, HistoryListener listener);
    void add(String text);
    void clear();
    void cancel();
    interface HistoryListener {
    }
}
