/*
 * Recycles Location objects between two synchronized FIFO lists. A caller takes an object with
 * getFree and queues it with addOneLocation; another takes the oldest queued one with
 * getOneLocatoin and hands it back with addFree.
 */
package com.rallevik.taximeter.mode;

import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;

public class LocationPool {
	public static final int MAX_SIZE = 100;
	ArrayList<Location> m_alLocationPoolFree;
	ArrayList<Location> m_alLocationPoolInUse;

	public LocationPool() {
		m_alLocationPoolFree = new ArrayList<Location>();
		m_alLocationPoolInUse = new ArrayList<Location>();

		// The pool starts with MAX_SIZE entries. Nothing caps the free list when entries are added
		// back through addFree.
		for (int i = 0; i < MAX_SIZE; i++) {
			Location loc = new Location(LocationManager.GPS_PROVIDER);
			m_alLocationPoolFree.add(loc);
		}
	}

	/**
	 * Returns null when the free list is empty, so callers must handle exhaustion; removing index
	 * 0 shifts the remaining entries.
	 */
	public Location getFree() {
		Location loc = null;

		synchronized (this) {
			if (m_alLocationPoolFree.size() > 0) {
				loc = m_alLocationPoolFree.get(0);
				m_alLocationPoolFree.remove(0);
			}
		}

		return loc;
	}

	public void addOneLocation(Location loc) {
		synchronized (this) {
			m_alLocationPoolInUse.add(loc);
		}
	}

	public Location getOneLocatoin() {
		Location loc = null;
		synchronized (this) {
			if (m_alLocationPoolInUse.size() > 0) {
				loc = m_alLocationPoolInUse.get(0);
				m_alLocationPoolInUse.remove(0);
			}
		}

		return loc;
	}

	public void addFree(Location loc) {
		synchronized (this) {
			m_alLocationPoolFree.add(loc);
		}
	}

	/**
	 * After release both lists are empty, so getFree returns null until addFree supplies objects
	 * again.
	 */
	public void release() {
		m_alLocationPoolFree.clear();
		m_alLocationPoolInUse.clear();
	}
}
