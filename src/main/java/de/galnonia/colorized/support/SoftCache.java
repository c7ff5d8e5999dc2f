/*
 * Maps keys to any objects through soft references in a synchronized map; a get that finds no
 * entry or a reclaimed value returns null and removes the key.
 */
package de.galnonia.colorized.support;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class SoftCache {

	private final Map entries = Collections.synchronizedMap(new HashMap());

	final void clear() {
		this.entries.clear();
	}

	final Object get(Object key) {
		Object result = null;
		SoftReference ref = (SoftReference) this.entries.get(key);
		if (ref != null) {
			result = ref.get();
		}
		if (result == null) {
			this.entries.remove(key);
		}
		return result;
	}

	final void put(Object key, Object obj) {
		this.entries.put(key, new SoftReference(obj));
	}
}
