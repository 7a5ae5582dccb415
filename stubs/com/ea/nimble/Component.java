// Replacement for a part of the game maker's Nimble library, which can't be had here:
// the base of the components that the registry (Base) creates from res/xml/components.xml.
package com.ea.nimble;

public abstract class Component {
    public abstract String getComponentId();

    public abstract void restore();
}
