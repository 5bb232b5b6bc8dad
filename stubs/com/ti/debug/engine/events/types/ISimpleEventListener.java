// Stand-in for the target's debug engine (a device, not rebuilt here): a listener to an event without data.
package com.ti.debug.engine.events.types;

public interface ISimpleEventListener {
	void onEvent();
}
