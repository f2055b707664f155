package com.quanorix.emswbe.library;

/**
 * UniqueItemList accepts only this type in addUnique and replaceUnique.
 */
public interface ShallowCopyable
{
	/**
	 * Returns a shallow copy of the object instance.
	 */
	Object shallowCopy();
}
