/*
 * Keeps an in-memory list of SimCardRecords and saves and loads it through SimCardFileIO under
 * "simcards.sdf". getInstance creates one shared instance on first use with the first context it
 * gets. The public constructor can still make separate instances.
 */
package com.quanorix.emswbe.antitheft.sms;

import android.content.Context;

import com.quanorix.emswbe.library.ListSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SimCardManager implements ListSelection {
	private final CommandStore storage;
	private static SimCardManager instance = null;
	private final List simCards = new ArrayList();
	
	public SimCardManager(Context context) {
		this.storage = new SimCardFileIO(context);
	}
	
	public static SimCardManager getInstance(Context context) {
		if (instance == null)
			instance = new SimCardManager(context);
		return instance;
	}
	
	public void replaceAll(List newList) {
		// A null list leaves the current records unchanged.
		if (newList == null)
			return;
		simCards.clear();
		Iterator i = newList.iterator();
		while (i.hasNext()) {
			SimCardRecord r = (SimCardRecord)i.next();
			simCards.add(r);
		}
	}

	//implementation of ListSelection
	@Override
	public boolean saveSelection() {
		return storage.save("simcards.sdf", simCards);
	}

	@Override
	public boolean loadSelection(boolean replace) {
		boolean result = false;
		final List records = storage.load("simcards.sdf");
		if (replace && records != null) {
			simCards.clear();
			simCards.addAll(records);
			result = true;
		} else {
			if (records != null && records.size() > 0) {
				simCards.addAll(records);
				result = true;
			}
		}
		return result;
	}

	@Override
	public List getSelectedItems() {
		// Sorts the stored list in place and returns it, not a copy.
		Collections.sort(simCards, new SimCardComparator(this));
		return simCards;
	}

	@Override
	public void clearSelection() {
		simCards.clear();
	}
}
