/*
 * Orders ProductInfo entries newest first by comparing their timestamps in reverse. The untyped
 * compare casts both arguments, so every element of the sorted list must be a ProductInfo.
 */
package com.quanorix.emswbe.antivirus;

import com.quanorix.emswbe.library.ProductInfo;

import java.util.Comparator;

class ReverseDateComparator implements Comparator
{
	final ScanLogsActivity activity;

	ReverseDateComparator(ScanLogsActivity activity){
		this.activity=activity;
	}
	
	public int compareEntries (ProductInfo e1, ProductInfo e2)
	{   
	    Long t1=e1.timestamp;
	    Long t2=e2.timestamp;
	    return t2.compareTo(t1); 
	}
	
	@Override
	public int compare(Object o1, Object o2)
	{   
	    return compareEntries((ProductInfo)o1, (ProductInfo)o2);
	}
}
