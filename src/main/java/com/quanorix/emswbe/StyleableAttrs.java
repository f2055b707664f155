package com.quanorix.emswbe;

/**
 * This class holds arrays of attribute IDs used by custom views.
 * */
public final class StyleableAttrs{

    /**
     * Ids are in ascending order, as obtainStyledAttributes expects; each id's position is its
     * index in the returned TypedArray.
     */
    public static final int[] itemAttrs = new int[] {
            android.R.attr.textSize,
            android.R.attr.checked,
            android.R.attr.text
    };

    /**
     * Same ordering rule: insert new ids by value, not at the end.
     */
    public static final int[] spinnerAttrs = new int[] {
        android.R.attr.textSize,
        android.R.attr.textColor,
        android.R.attr.entries,
        android.R.attr.text,
        android.R.attr.singleLine,
        android.R.attr.prompt
    };   
    
}
