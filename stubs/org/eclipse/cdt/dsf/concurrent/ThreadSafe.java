// Stand-in for Eclipse CDT DSF (served by no registry here): marks a class safe to use from any thread.
package org.eclipse.cdt.dsf.concurrent;

public @interface ThreadSafe {
}
