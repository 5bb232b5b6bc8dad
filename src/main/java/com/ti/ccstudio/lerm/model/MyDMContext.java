package com.ti.ccstudio.lerm.model;

import java.util.Arrays;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Base of the model's contexts: a session, the parent context and an id within that parent.
 */
public class MyDMContext extends PlatformObject implements IDMContext
{
	private final String sessionId;
	private final IDMContext[] parents;
	private final String id;

	public MyDMContext(String sessionId, IDMContext parent, String id)
	{
		this.sessionId = sessionId;
		this.parents = parent != null ? new IDMContext[] { parent } : new IDMContext[0];
		this.id = id;
	}

	/**
	 * Takes the parent's session.
	 */
	public MyDMContext(IDMContext parent, String id)
	{
		this(parent.getSessionId(), parent, id);
	}

	public String getSessionId() { return sessionId; }

	public IDMContext[] getParents() { return parents; }

	@Override
	public boolean equals(Object obj)
	{
		// Equal when class, session, parents and id are.
		if (obj == null || obj.getClass() != getClass())
			return false;
		MyDMContext other = (MyDMContext)obj;
		return sessionId.equals(other.sessionId) && Arrays.equals(parents, other.parents) && id.equals(other.id);
	}

	@Override
	public int hashCode()
	{
		return sessionId.hashCode() + Arrays.hashCode(parents) + id.hashCode();
	}

	@Override
	public String toString()
	{
		return (parents.length > 0 ? parents[0] + "." : sessionId + ".") + id;
	}
}
