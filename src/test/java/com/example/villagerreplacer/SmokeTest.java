/*
 * Runs the kitemperature status command for a newly joined player and checks that the reply starts
 * at level 0 of 20.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SmokeTest {
    @Test
    void kiTemperatureStatus() {
        try (TestHost host = new TestHost("Alice")) {
            host.command(host.player(0), "kitemperature status");
            assertTrue(TestHost.lastLine(host.player(0)).startsWith("Ki Temperature Resistance: level 0/20"));
        }
    }
}
