package com.torritro.android.events;

/**
 * Carries only the interaction code of the screen to show next.
 */
public class FragmentUpdater {

    private final int interaction;

    public FragmentUpdater(int interaction) {
        this.interaction = interaction;
    }

    public int getInteraction() {
        return interaction;
    }
}
