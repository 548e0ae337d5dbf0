package com.lanbeto.platform;

import com.lanbeto.platform.instrument.Transformer;
import com.lanbeto.platform.typereplacement.TypeReplacementUtil;

/**
 * Type Replacement main class. This class takes at least 1 managed
 * class and optional version to
 * remove instances of. The command line looks like this:
 * java TypeReplacement ( foo | bar:Version2 ) [ ( foo | bar:Version2)...]
 * The basic operations are to delete all instances, then create the
 * managed type descriptor and audit the version, if one is given.
 */
class TypeReplacement {

	public static void main(String[] args) throws ClassNotFoundException {
	    // With no arguments nothing is removed or created.
	    if (args.length == 0) {
	        return;
	    }
	    TargetClass[] targetClasses = parseArgs(args);
	    ClassLoader cl = ClassLoader.getSystemClassLoader();
	    Transformer transformer = new Transformer();
	    // Instances of every listed class are removed, each in its own transaction, before any
	    // descriptor is created or version audited.
	    for(final TargetClass targetClass : targetClasses) {
	        // Now we do the type removal
	        new Transaction("type removal") {
	            @Override
	            public void run() {
	                TypeReplacementUtil.removeInstances(targetClass.name);
	            }
	        }.execute();
	    }
        for(final TargetClass targetClass : targetClasses) {
            // Now we create the managed type descriptor
            transformer.createManagedTypeDescriptor(cl, targetClass.name);
            // A missing version and the literal "Not Set" both skip the audit.
            if(targetClass.version != null &&
               !"Not Set".equals(targetClass.version)) {
                // Now we do the version audit
                new Transaction("version audit") {
                    @Override
                    public void run() {
                        TypeReplacementUtil.versionAudit(targetClass.name,
                                                         targetClass.version);
                    }
                }.execute();
            }
        }
	}

	static TargetClass[] parseArgs(String[] args) {
	    TargetClass[] targets = new TargetClass[args.length];
	    // Each argument is either a class name or "name:version".
	    for(int i = 0; i < args.length; i++) {
	        String arg = args[i];
	        if(arg.contains(":")) {
	            // For example, "bar:Version2" gives name "bar" and version "Version2". The part
	            // count is checked only by an assert, so it holds only when assertions are
	            // enabled.
	            String parsed[] = arg.split(":");
	            // Having more or less than two parts is always an error
	            assert(parsed.length == 2);
	            targets[i] = new TargetClass(parsed[0],
	                                         parsed[1]);
	        } else {
	            targets[i] = new TargetClass(args[i]);
	        }
	    }
	    return targets;
	}

	/**
	 * version stays null when the argument has no colon.
	 */
	static class TargetClass {
	    String name;
	    String version;

	    @SuppressWarnings("unused")
	    private TargetClass() {}

	    TargetClass(String name) {
	        this.name = name;
	    }

	    TargetClass(String name, String version) {
	        this.name = name;
	        this.version = version;
	    }
	}

}
