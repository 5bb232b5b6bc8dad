// Stand-in for the target's debug engine (a device, not rebuilt here): the debugger's user of a task: accesses it is allowed, refresh events, values.
package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IRefreshEventData;
import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.events.types.ISimpleEvent;

public interface IDspUser {
	enum AccessType { ACCESS_TYPE_MEMORY_READ, ACCESS_TYPE_MEMORY_WRITE, ACCESS_TYPE_REGISTER_READ, ACCESS_TYPE_REGISTER_WRITE, ACCESS_TYPE_EXPRESSION_EVALUATION }

	boolean allowUserToPerform(AccessType accessType);

	IObjectEvent<IRefreshEventData> onRefreshWithReason();

	ISimpleEvent onAllowedUserAccessesChanged();

	IDspValue createDspValue(IDspValue.Type type, long value);
}
