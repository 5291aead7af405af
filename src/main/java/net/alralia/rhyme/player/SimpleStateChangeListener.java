/*
 * Gives every StateChangeListener callback an empty body, so a subclass overrides only the events
 * it needs. Being abstract, it is used only through subclasses.
 */
package net.alralia.rhyme.player;

public abstract class SimpleStateChangeListener implements RhymePlayer.StateChangeListener {
    @Override
    public void onReadyItem(RhymePlayerItem item) { }

    @Override
    public void onPlayItem(RhymePlayerItem item) { }

    @Override
    public void onResumeItem(RhymePlayerItem item) { }

    @Override
    public void onPauseItem(RhymePlayerItem item) { }

    @Override
    public void onStopItem(RhymePlayerItem item) { }

    @Override
    public void onCompletePlayer() { }

    @Override
    public void onErrorItem(RhymePlayerItem item) { }

    @Override
    public void onChangedPlaylist() { }

    @Override
    public void onChangedRepeatMode() { }

    @Override
    public void onChangedShuffleMode() { }
}
