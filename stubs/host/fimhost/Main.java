// The host's stand-in (Android and the Dart side): see README, "Starting it".
package fimhost;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Runs the app in Robolectric (HostSession) and plays the Dart side from standard input. */
public class Main {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(HostSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
