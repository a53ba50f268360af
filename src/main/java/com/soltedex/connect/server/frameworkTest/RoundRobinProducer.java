package com.soltedex.connect.server.frameworkTest;

/**
 * Producer whose behaviour comes entirely from TestComponent and its properties file.
 */
public class RoundRobinProducer extends TestComponent {
    public RoundRobinProducer() {
        super("RoundRobinProducer", "cookies produced");
    }
}
