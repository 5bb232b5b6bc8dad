// Stand-in for Eclipse CDT DSF (served by no registry here): searches of the context tree.
package org.eclipse.cdt.dsf.datamodel;

public class DMContexts {
	/**
	 * The first of the context's parents, or of their ancestors, of the given type; the context
	 * itself is not looked at. Null when there is none.
	 */
	public static <V extends IDMContext> V getParentOfType(IDMContext ctx, Class<V> ancestorType) {
		for (IDMContext parent : ctx.getParents()) {
			if (ancestorType.isInstance(parent))
				return ancestorType.cast(parent);
			V ans = getParentOfType(parent, ancestorType);
			if (ans != null)
				return ans;
		}
		return null;
	}
}
