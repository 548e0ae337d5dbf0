/*
 * Fixed text for the command-line entry point: a usage message, plus exception messages for a
 * missing config value, an invalid config file and an invalid argument.
 */
package com.mellabex.jrz;

public final class Constants {

    public static class Main {

        public static final String USAGE_STRING = "Usage: ...";
        public static final String EXCEPTION_MESSAGE_CONFIG_VALUE_MISSING = "value for config argument is missing";
        public static final String EXCEPTION_MESSAGE_CONFIG_INVALID_FILE = "invalid configuration file";
        public static final String EXCEPTION_MESSAGE_PREFIX_INVALID_ARGUMENT = "invalid argument: ";

    }

}
