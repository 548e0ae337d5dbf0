/*
 * Holds shared coordination state for three levels: trial, iteration and invocation. Each level
 * has one volatile int per setup or tear action and one ready flag. Static field updaters allow
 * atomic compare-and-set on the ints without wrapping each one in its own atomic object.
 */
package org.glassfish.jersey.examples.helloworld.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class HelloWorldBenchmark_jmhType_B2 extends HelloWorldBenchmark_jmhType_B1 {

   /**
    * These must stay volatile int, because AtomicIntegerFieldUpdater accepts only volatile int
    * fields. Changing the type or modifier makes the updaters below fail at class initialization.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   /**
    * Volatile, so a flag written by one thread is visible to other threads without locking.
    */
   public volatile boolean readyTrial;
   public volatile boolean readyIteration;
   public volatile boolean readyInvocation;

   /**
    * Each updater is bound by a field-name string, so renaming a field without changing its string
    * fails at class initialization. The updaters are static and shared by all instances.
    */
   public static final AtomicIntegerFieldUpdater<HelloWorldBenchmark_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(HelloWorldBenchmark_jmhType_B2.class, "tearInvocationMutex");
   public static final AtomicIntegerFieldUpdater<HelloWorldBenchmark_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(HelloWorldBenchmark_jmhType_B2.class, "setupInvocationMutex");
   public static final AtomicIntegerFieldUpdater<HelloWorldBenchmark_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(HelloWorldBenchmark_jmhType_B2.class, "tearIterationMutex");
   public static final AtomicIntegerFieldUpdater<HelloWorldBenchmark_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(HelloWorldBenchmark_jmhType_B2.class, "setupIterationMutex");
   public static final AtomicIntegerFieldUpdater<HelloWorldBenchmark_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(HelloWorldBenchmark_jmhType_B2.class, "tearTrialMutex");
   public static final AtomicIntegerFieldUpdater<HelloWorldBenchmark_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(HelloWorldBenchmark_jmhType_B2.class, "setupTrialMutex");
}
