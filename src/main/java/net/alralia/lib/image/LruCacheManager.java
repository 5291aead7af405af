/*
 * An empty class that declares no fields or methods.
 */
package net.alralia.lib.image;

public class LruCacheManager {
}
