package com.bravizo.start;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.server.M_DocServer;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * Robolectric runner that first starts the server stand-in on a free loopback port and points the app at it through
 * the app's setting (system property M_AppContext.SERVER_PROPERTY), before Robolectric creates the Application
 * (which reads the setting in onCreate). The server is stopped after the class has run.
 */
public class M_ServerRunner extends RobolectricTestRunner {

    public M_ServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            System.setProperty(M_AppContext.SERVER_PROPERTY, M_DocServer.start(0).getWebRoot());
        } catch (IOException e) {
            throw new InitializationError(e);
        }
    }

    @Override
    public void run(RunNotifier notifier) {
        try {
            super.run(notifier);
        } finally {
            M_DocServer.stop();
        }
    }
}
