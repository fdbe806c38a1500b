/*
 * testSettings sets ekTestNastaw, and resetCalibration puts the run back to ekBrak.
 */
package com.dorvevel;

/**
 * The test that a calibration run is in (ekBrak: none).
 */
public enum EngineTestKind {
    ekBrak,
    ekTestPodlaczenia,
    ekWolneObroty,
    ekTestNastaw
}
