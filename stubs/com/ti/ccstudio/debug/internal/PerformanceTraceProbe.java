// Stand-in for the IDE's debug plug-in (a host program, not rebuilt here): times a step and prints
// its timings, only when CCSDebugPlugin.PERFORMANCE_TRACE is on.
package com.ti.ccstudio.debug.internal;

import com.ti.ccstudio.debug.CCSDebugPlugin;

public class PerformanceTraceProbe {
	private final String name;
	private final long start = System.nanoTime();
	private long last = start;

	public PerformanceTraceProbe(String name) {
		this.name = name;
	}

	/** Prints the time since the last mark, for the given step. */
	public void addDetails(String details) {
		last = print(details, last);
	}

	public void complete() {
		complete("complete");
	}

	/** Prints the time since the probe was made. */
	public void complete(String details) {
		print(details, start);
	}

	private long print(String details, long since) {
		long now = System.nanoTime();
		if (CCSDebugPlugin.PERFORMANCE_TRACE)
			System.out.println(name + ": " + details + " " + (now - since) / 1000 + " us");
		return now;
	}
}
