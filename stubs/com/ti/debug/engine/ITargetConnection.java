// Stand-in for the target's debug engine (a device, not rebuilt here): the connection to the target.
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.ISimpleEvent;

public interface ITargetConnection {
	ISimpleEvent onConnected();

	ISimpleEvent onDisconnected();
}
