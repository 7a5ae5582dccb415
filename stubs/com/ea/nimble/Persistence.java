// Replacement for a part of the game maker's Nimble library, which can't be had here:
// a component's key-value store, kept in a file that synchronize() writes.
package com.ea.nimble;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class Persistence {
    public enum Storage { CACHE }

    private final File mFile;
    private final HashMap<String, Serializable> mValues;

    Persistence(File file) {
        mFile = file;
        mValues = read(file);
    }

    public Serializable getValue(String key) {
        return mValues.get(key);
    }

    public void setValue(String key, Serializable value) {
        mValues.put(key, value);
    }

    public void synchronize() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(mFile))) {
            out.writeObject(mValues);
        } catch (IOException e) {
            Log.Helper.LOGWS("Persistence", "Could not write " + mFile + ": " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Serializable> read(File file) {
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (HashMap<String, Serializable>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                Log.Helper.LOGWS("Persistence", "Could not read " + file + ": " + e);
            }
        }
        return new HashMap<String, Serializable>();
    }
}
