// Stand-in for Create's contraption.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.content.contraptions.actors.roller.PaveTask;

public class Contraption {
    public boolean hasUniversalCreativeCrate;
    // The track's height profile; null off tracks.
    public PaveTask trackProfile;
    private final MountedStorageManager storage;

    public Contraption(MountedStorageManager storage) {
        this.storage = storage;
    }

    public MountedStorageManager getStorage() {
        return storage;
    }
}
