// Stand-in for the target's debug engine (a device, not rebuilt here): an event of a simulated target.
package com.ti.debug.engine.sim;

import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEvent;
import com.ti.debug.engine.events.types.ISimpleEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimEvent<T> implements ISimpleEvent, IObjectEvent<T> {
	private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

	public void addISimpleEventListener(ISimpleEventListener listener) { listeners.add(listener); }
	public void removeISimpleEventListener(ISimpleEventListener listener) { listeners.remove(listener); }
	public void addIObjectEventListener(IObjectEventListener<T> listener) { listeners.add(listener); }
	public void removeIObjectEventListener(IObjectEventListener<T> listener) { listeners.remove(listener); }

	/** Tells every listener, the object listeners with the data. */
	@SuppressWarnings("unchecked")
	void fire(T data) {
		for (Object listener : listeners) {
			if (listener instanceof ISimpleEventListener)
				((ISimpleEventListener) listener).onEvent();
			else
				((IObjectEventListener<T>) listener).onEvent(data);
		}
	}
}
