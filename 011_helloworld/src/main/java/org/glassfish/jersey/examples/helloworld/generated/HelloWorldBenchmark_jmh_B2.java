/*
 * Holds state that several threads can share for three phases, trial, iteration and invocation: a
 * setup and a teardown volatile int per phase, each paired with a static AtomicIntegerFieldUpdater
 * that can update it atomically in place, plus one volatile boolean ready flag per phase.
 */
package org.glassfish.jersey.examples.helloworld.generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class HelloWorldBenchmark_jmh_B2 extends org.glassfish.jersey.examples.helloworld.generated.HelloWorldBenchmark_jmh_B1 {

    public volatile int setupTrialMutex;
    /**
     * Each updater finds its field by the name string at class initialization, so that field must
     * stay a volatile int under exactly this name, or initialization throws.
     */
    public static final AtomicIntegerFieldUpdater<HelloWorldBenchmark_jmh_B2> setupTrialMutexUpdater =
        AtomicIntegerFieldUpdater.newUpdater(HelloWorldBenchmark_jmh_B2.class, "setupTrialMutex");
    public volatile int tearTrialMutex;
    public static final AtomicIntegerFieldUpdater<HelloWorldBenchmark_jmh_B2> tearTrialMutexUpdater =
        AtomicIntegerFieldUpdater.newUpdater(HelloWorldBenchmark_jmh_B2.class, "tearTrialMutex");

    public volatile int setupIterationMutex;
    public static final AtomicIntegerFieldUpdater<HelloWorldBenchmark_jmh_B2> setupIterationMutexUpdater =
        AtomicIntegerFieldUpdater.newUpdater(HelloWorldBenchmark_jmh_B2.class, "setupIterationMutex");
    public volatile int tearIterationMutex;
    public static final AtomicIntegerFieldUpdater<HelloWorldBenchmark_jmh_B2> tearIterationMutexUpdater =
        AtomicIntegerFieldUpdater.newUpdater(HelloWorldBenchmark_jmh_B2.class, "tearIterationMutex");

    public volatile int setupInvocationMutex;
    public static final AtomicIntegerFieldUpdater<HelloWorldBenchmark_jmh_B2> setupInvocationMutexUpdater =
        AtomicIntegerFieldUpdater.newUpdater(HelloWorldBenchmark_jmh_B2.class, "setupInvocationMutex");
    public volatile int tearInvocationMutex;
    public static final AtomicIntegerFieldUpdater<HelloWorldBenchmark_jmh_B2> tearInvocationMutexUpdater =
        AtomicIntegerFieldUpdater.newUpdater(HelloWorldBenchmark_jmh_B2.class, "tearInvocationMutex");

    /**
     * Volatile makes a write to these flags by one thread visible to any other thread that reads
     * them later.
     */
    public volatile boolean readyTrial;
    public volatile boolean readyIteration;

    public volatile boolean readyInvocation;
}
