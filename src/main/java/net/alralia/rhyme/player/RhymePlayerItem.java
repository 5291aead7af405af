/*
 * A playable entry; the player loads it from its getUri string.
 */
package net.alralia.rhyme.player;

public interface RhymePlayerItem {
    String getUri();
}
