package com.rallevik.wheel.widget;

/**
 * Wheel adapter over an array of items, shown through their toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] m_items;

	public ArrayWheelAdapter(T[] items) {
		m_items = items;
	}

	@Override
	public int getItemsCount() {
		return m_items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < m_items.length)
			return m_items[index].toString();
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : m_items)
			max = Math.max(max, item.toString().length());
		return max;
	}
}
