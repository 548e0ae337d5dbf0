/*
 * Declares an empty subclass that only inherits its superclass's members.
 */
package org.glassfish.jersey.examples.helloworld.generated;

public class HelloWorldBenchmark_jmh extends HelloWorldBenchmark_jmh_B3 {
}
