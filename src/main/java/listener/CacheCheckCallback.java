/*
 * Single-method callback through which an implementer schedules a cache check.
 */
package listener;

public interface CacheCheckCallback {
    void scheduleCacheCheck();
}
