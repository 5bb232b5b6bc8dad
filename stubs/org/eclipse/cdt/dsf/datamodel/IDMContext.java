// Stand-in for Eclipse CDT DSF (served by no registry here): a data model context in a session, under its parents.
package org.eclipse.cdt.dsf.datamodel;

import org.eclipse.core.runtime.IAdaptable;

public interface IDMContext extends IAdaptable {
	String getSessionId();

	IDMContext[] getParents();
}
