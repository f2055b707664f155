/*
 * Parcelable creator that rebuilds AntispamRulesListData from a Parcel. The untyped
 * createFromParcel and newArray forward to the typed helpers, so newArray returns an
 * AntispamRulesListData[] of the given size with null slots.
 */
package com.quanorix.emswbe.antispam;

import android.os.Parcel;
import android.os.Parcelable;

final class AntispamRulesCreator implements
        Parcelable.Creator
{
            public AntispamRulesListData newRulesFromParcel(Parcel in)
            {
                return new AntispamRulesListData(in);
            }
        
            public AntispamRulesListData[] newRulesArray(int size)
            {
                return new AntispamRulesListData[size];
            }

			@Override
			public Object createFromParcel(Parcel source) 
			{				
				return newRulesFromParcel(source);
			}

			@Override
			public Object[] newArray(int size) 
			{				
				return newRulesArray(size);
			}
        }
