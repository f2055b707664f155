/*
 * Shows or hides a view when a Condition2 matches the given flags, choosing the action by view
 * type. EditText and RightSpinner views are also emptied, while a RightSpinnerMulti only changes
 * visibility. A matching LinearLayout passes the same condition, flags and visibility on to each
 * direct child, recursing through nested layouts. swapViews hides one view and shows another under
 * the same test, and every method returns whether the condition matched.
 */
package com.quanorix.emswbe.library;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quanorix.emswbe.library.gui.RightSpinner;
import com.quanorix.emswbe.library.gui.RightSpinnerMulti;

public class ViewVisibilityHandler implements VisibilityHandler
{
	/**
	 * EditText, RightSpinner, RightSpinnerMulti and LinearLayout are tested in that order; any
	 * other view type, or null, is left untouched and yields false.
	 */
	private boolean applyVisibility(Condition2 cond, Object flags, int visibility, View v)
	{
		boolean processed = false;

		if (v instanceof EditText)
		{
			processed = applyToEditText(cond, flags, visibility, (EditText) v);
		}
		else
		{
			if (v instanceof RightSpinner)
			{
				processed = applyToSpinner(cond, flags, visibility, (RightSpinner) v);
			}
			else
			{
				if (v instanceof RightSpinnerMulti)
				{
					processed = applyToMultiSpinner(cond, flags, visibility, (RightSpinnerMulti) v);
				}
				else
				{
					if (v instanceof LinearLayout)
					{
						processed = applyToLayout(cond, flags, visibility, (LinearLayout) v);
						if (processed)
						{
							// Children are visited only when the layout itself matched. Their own
							// results are ignored, and children of an unsupported type are
							// skipped.
							for (int i = 0; i < ((LinearLayout) v).getChildCount(); i++)
							{
								applyVisibility(cond, flags, visibility, ((LinearLayout) v).getChildAt(i));
							}
						}
					}
				}
			}
		}
		return processed;
	}

	private boolean applyToSpinner(Condition2 cond, Object flags, int visibility, RightSpinner v)
	{
		boolean result = false;
		if (cond != null && flags != null && v != null)
		{
			if (cond.matches(flags))
			{
				v.setVisibility(visibility);
				v.clear();

				result = true;
			}
		}
		return result;
	}

	private boolean applyToMultiSpinner(Condition2 cond, Object flags, int visibility, RightSpinnerMulti v)
	{
		boolean result = false;
		if (cond != null && flags != null && v != null)
		{
			if (cond.matches(flags))
			{
				v.setVisibility(visibility);

				result = true;
			}
		}
		return result;
	}

	private boolean applyToEditText(Condition2 cond, Object flags, int visibility, EditText v)
	{
		boolean result = false;
		if (cond != null && flags != null && v != null)
		{
			if (cond.matches(flags))
			{
				v.setVisibility(visibility);
				v.setText("");

				result = true;
			}
		}
		return result;
	}

	private boolean applyToLayout(Condition2 cond, Object flags, int visibility, LinearLayout v)
	{
		boolean result = false;
		if (cond != null && flags != null && v != null)
		{
			if (cond.matches(flags))
			{
				v.setVisibility(visibility);

				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean showView(Condition2 cond, Object flags, View v)
	{
		return applyVisibility(cond, flags, View.VISIBLE, v);
	}

	@Override
	public boolean swapViews(Condition2 cond, Object flags, View va, View vb)
	{
		boolean result = false;
		// Both views must be non-null and the condition must match; otherwise neither view
		// changes.
		if (cond != null && flags != null && va != null && vb != null)
		{
			if (cond.matches(flags))
			{
				if (va != null)
				{
					va.setVisibility(View.GONE);
				}
				if (vb != null)
				{
					vb.setVisibility(View.VISIBLE);
				}
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean hideView(Condition2 cond, Object flags, View v)
	{
		return applyVisibility(cond, flags, View.GONE, v);
	}
}
