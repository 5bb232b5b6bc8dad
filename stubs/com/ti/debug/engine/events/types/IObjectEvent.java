// Stand-in for the target's debug engine (a device, not rebuilt here): an event with data.
package com.ti.debug.engine.events.types;

public interface IObjectEvent<T> {
	void addIObjectEventListener(IObjectEventListener<T> listener);

	void removeIObjectEventListener(IObjectEventListener<T> listener);
}
