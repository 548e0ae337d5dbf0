/*
 * Adds no members, so all its state comes from its superclass chain.
 */
package org.glassfish.jersey.examples.helloworld.jmh_generated;

public class HelloWorldBenchmark_jmhType extends HelloWorldBenchmark_jmhType_B3 {
}
