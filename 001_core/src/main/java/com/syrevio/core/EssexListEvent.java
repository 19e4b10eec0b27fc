package com.syrevio.core;

/**
 * Callback of list view changes.
 */
public interface EssexListEvent {
	
	/**
	 * List has changed.
	 * 
	 * @param listView
	 */
	public void call(EssexListView listView);
	
}
