// Replacement for a part of the game maker's Nimble library, which can't be had here:
// hands out a component's persistence, read from its file in the app's cache folder.
package com.ea.nimble;

import java.io.File;

public class PersistenceService {
    public static Persistence getPersistenceForNimbleComponent(String componentId, Persistence.Storage storage) {
        File folder = ApplicationEnvironment.getComponent().getApplicationContext().getCacheDir();
        return new Persistence(new File(folder, componentId + ".persistence"));
    }
}
