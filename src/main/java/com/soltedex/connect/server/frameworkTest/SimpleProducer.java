package com.soltedex.connect.server.frameworkTest;

/**
 * Behaves as a plain TestComponent, configured through properties.
 */
public class SimpleProducer extends TestComponent {
    public SimpleProducer() {
        super("SimpleProducer", "cookies produced");
    }
}
