// Written by hand in the layout of jmh's generated state classes: 256 bytes of padding, no logic.
package org.glassfish.jersey.examples.helloworld.generated;

/**
 * Padding after the mutexes and ready flags of HelloWorldBenchmark_jmh_B2, so they do not share a cache line with other objects.
 */
public class HelloWorldBenchmark_jmh_B3 extends HelloWorldBenchmark_jmh_B2 {
    long b3_00, b3_01, b3_02, b3_03, b3_04, b3_05, b3_06, b3_07, b3_08, b3_09, b3_10, b3_11, b3_12, b3_13, b3_14, b3_15;
    long b3_16, b3_17, b3_18, b3_19, b3_20, b3_21, b3_22, b3_23, b3_24, b3_25, b3_26, b3_27, b3_28, b3_29, b3_30, b3_31;
}
