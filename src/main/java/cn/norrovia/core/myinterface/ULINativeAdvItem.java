/*
 * Starting the load is the only call; the result arrives later through the callback.
 */
package cn.norrovia.core.myinterface;

/**
 * One native ad of an ad SDK; it answers its ULINativeAdvItemCallback once loaded or failed.
 */
public interface ULINativeAdvItem {
    void loadAd();
}
