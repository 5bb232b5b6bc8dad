// Stand-in for the target's debug engine (a device, not rebuilt here): a listener to an event with data.
package com.ti.debug.engine.events.types;

public interface IObjectEventListener<T> {
	void onEvent(T data);
}
