// Stand-in for Eclipse CDT DSF (served by no registry here): marks a class whose state does not change.
package org.eclipse.cdt.dsf.concurrent;

public @interface Immutable {
}
