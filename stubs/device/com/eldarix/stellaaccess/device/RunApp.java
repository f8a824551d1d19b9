/*
 * Stands in for switching on a phone and tapping the app: the start, `mvn -q test-compile exec:java`
 * (the pom's exec mainClass). Runs AppLaunch on Robolectric through JUnitCore and ends the JVM, which
 * Robolectric's own threads would otherwise keep alive.
 */
package com.eldarix.stellaaccess.device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class RunApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLaunch.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("RunApp: " + (result.wasSuccessful() ? "OK" : "FAILED") + " in " + result.getRunTime() + " ms");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
