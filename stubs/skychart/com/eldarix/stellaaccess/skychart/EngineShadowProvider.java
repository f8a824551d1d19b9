/*
 * Stands in for a fresh start of the native engine library "skychart" before each test: Robolectric
 * calls the @Resetter methods of shadows only through a ShadowProvider, so this one hands on to the
 * resetters of the engine's shadows. It adds no shadows of its own (robolectric.properties lists them).
 */
package com.eldarix.stellaaccess.skychart;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class EngineShadowProvider implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowSkyChart.reset();
        ShadowCSettings.reset();
        ShadowTelescope.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
