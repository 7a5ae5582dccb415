// Replacement for a part of the game maker's Nimble library, which can't be had here:
// a class that names its own log tag.
package com.ea.nimble;

public interface LogSource {
    String getLogSourceTitle();
}
