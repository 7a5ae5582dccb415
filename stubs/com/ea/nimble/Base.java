// Replacement for a part of the game maker's Nimble library, which can't be had here:
// the component registry. At start it creates each class listed in res/xml/components.xml,
// restores it and then answers it by its id.
package com.ea.nimble;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class Base {
    private static final Map<String, Component> sComponents = new HashMap<String, Component>();

    static void setup(Context context) {
        sComponents.clear();
        int id = context.getResources().getIdentifier("components", "xml", context.getPackageName());
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "component".equals(parser.getName())) {
                    Component component = (Component) Class.forName(parser.getAttributeValue(null, "class"))
                            .getDeclaredConstructor().newInstance();
                    sComponents.put(component.getComponentId(), component);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("components.xml could not be read", e);
        }
        for (Component component : sComponents.values()) {
            component.restore();
        }
    }

    public static Component getComponent(String componentId) {
        return sComponents.get(componentId);
    }
}
