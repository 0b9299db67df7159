package com.bravizo.start;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.server.M_DocServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

/**
 * Robolectric runner that first starts the server stand-in on a free loopback port and points the app at it through
 * the app's setting (system property M_AppContext.SERVER_PROPERTY), before Robolectric creates the Application
 * (which reads the setting in onCreate). One server serves every test class of the JVM (JUnit builds all runners
 * before it runs any, and app classes may keep the address), so it is left running; the JVM's exit ends it.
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

    /** the server's classes are the runner's own inside the sandbox too, so a test can read what the running server holds */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("com.bravizo.server").build();
    }
}
