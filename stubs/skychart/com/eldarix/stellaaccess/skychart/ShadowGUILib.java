package com.eldarix.stellaaccess.skychart;

import org.robolectric.annotation.Implements;

/** Stand-in for the native engine library "skychart": the natives of com.lorratia.skysafari.GUILib. */
@Implements(className = "com.lorratia.skysafari.GUILib")
public class ShadowGUILib {
}
