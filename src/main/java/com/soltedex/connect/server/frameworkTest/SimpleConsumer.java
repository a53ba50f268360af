package com.soltedex.connect.server.frameworkTest;

/**
 * Consumer whose behaviour comes entirely from TestComponent and its properties file.
 */
public class SimpleConsumer extends TestComponent {
    public SimpleConsumer() {
        super("SimpleConsumer", "cookies consumed");

    }
}
