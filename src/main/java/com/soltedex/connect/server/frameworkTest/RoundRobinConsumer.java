package com.soltedex.connect.server.frameworkTest;

/**
 * Consumer whose behaviour comes entirely from TestComponent and its properties file.
 */
public class RoundRobinConsumer extends TestComponent {
    public RoundRobinConsumer() {
        super("RoundRobinConsumner", "cookies consumed");
    }
}
