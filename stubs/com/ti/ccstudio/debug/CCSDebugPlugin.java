// Stand-in for the IDE's debug plug-in (a host program, not rebuilt here): its trace switch.
package com.ti.ccstudio.debug;

public class CCSDebugPlugin {
	/** Prints performance timings when on; off unless the system property lerm.trace is true. */
	public static boolean PERFORMANCE_TRACE = Boolean.getBoolean("lerm.trace");
}
