// Stand-in for the target's debug engine (a device, not rebuilt here): an event without data.
package com.ti.debug.engine.events.types;

public interface ISimpleEvent {
	void addISimpleEventListener(ISimpleEventListener listener);

	void removeISimpleEventListener(ISimpleEventListener listener);
}
