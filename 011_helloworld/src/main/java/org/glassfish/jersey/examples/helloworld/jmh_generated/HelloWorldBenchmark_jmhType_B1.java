// Written by hand in the layout of jmh's generated state classes: 256 bytes of padding, no logic.
package org.glassfish.jersey.examples.helloworld.jmh_generated;

/**
 * Padding before the mutexes and ready flags of HelloWorldBenchmark_jmhType_B2, so they do not share a cache line with other objects.
 */
public class HelloWorldBenchmark_jmhType_B1 {
    long b1_00, b1_01, b1_02, b1_03, b1_04, b1_05, b1_06, b1_07, b1_08, b1_09, b1_10, b1_11, b1_12, b1_13, b1_14, b1_15;
    long b1_16, b1_17, b1_18, b1_19, b1_20, b1_21, b1_22, b1_23, b1_24, b1_25, b1_26, b1_27, b1_28, b1_29, b1_30, b1_31;
}
