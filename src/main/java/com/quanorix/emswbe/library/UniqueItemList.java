package com.quanorix.emswbe.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * List of unique items, that can have only one instance of every item.
 * 
 */
public class UniqueItemList implements MutableItemList
{
	/*
	 * List of things.
	 */
	final List items;
	
	/**
	 * Passed to every compareTo call. The constructor keeps the caller's list itself, so changes
	 * show there too.
	 */
	Context context;
	
	// Hide default ctor.
	private UniqueItemList()
	{
		items = new ArrayList();
	}
	
	public UniqueItemList(List items, Context context)
	{
		this.items = items;
		this.context = context;
	}

	@Override
	public boolean removeAt(int position)
	{
		boolean success = false;
		// An out-of-range position, including a negative one, returns false and leaves the list
		// unchanged.
		if (position >= 0 && position < items.size())
		{
			items.remove(position);
			success = true;
		}
		return success;
	}

	/**
	 * Add unique value
	 * @param item
	 * @return true when value was added, false otherwise
	 */
	public boolean addUnique(ShallowCopyable item)
	{
		// A null item, or one for which any stored item's compareTo returns 0, is not added.
		// Otherwise it is appended at the end.
		boolean added = false;
		if(item != null)
		{
			boolean found = false;
			for(Object i : items)
			{
				if(((ContextComparable)i).compareTo(item, context) == 0)
				{
					found = true;
					break;
				}
			}
			if(!found)
			{
				items.add(item);
				added = !found;
			}
		}
		return added;
	}
	
	/**
	 * Replaces unique item with some other unique item
	 * @param itemToReplace
	 * @param replaceBy
	 * @return true when replaced successful, false otherwise
	 */
	public boolean replaceUnique(ShallowCopyable itemToReplace, ShallowCopyable replaceBy)
	{
		boolean replaced = false;
		if(itemToReplace != null && replaceBy != null)
		{
			// position counts the items before the first match, e.g. a match at the third item
			// gives 2.
			int position = 0;
			boolean found = false;
			//check of item to replace is present : if not, return false
			for(Object i : items)
			{
				if(((ContextComparable)i).compareTo(itemToReplace, context) == 0)
				{
					found = true;
					break;
				}
				position++;
			}
			
			if(found)
			{
				// The old item is removed first so the duplicate check below does not count it.
				items.remove(position);
				boolean exist = false;
				for(Object i : items)
				{
					if(((ContextComparable)i).compareTo(replaceBy, context) == 0)
					{
						exist = true;
						break;
					}
				}
				
				if(exist)
				{
					// replaceBy duplicates another item: itemToReplace goes back at the same index
					// and false is returned.
					items.add(position, itemToReplace);
				}
				else
				{
					items.add(position, replaceBy);
					replaced = true;
				}
			}
		}
		return replaced;
	}
	
	@Override
	public boolean remove(Object item)
	{
		// Removes the first stored item for which compareTo returns 0.
		for(int i = 0; i < items.size(); i++)
		{
			if(((ContextComparable)items.get(i)).compareTo(item, context) == 0)
			{
				return removeAt(i);
			}
		}
		return false;
	}

	@Override
	public boolean replace(Object itemToReplace, Object replaceBy)
	{
		return replaceUnique((ShallowCopyable)itemToReplace, (ShallowCopyable)replaceBy);
	}
	
	@Override
	public String toString()
	{
		return super.toString();
	}
}
