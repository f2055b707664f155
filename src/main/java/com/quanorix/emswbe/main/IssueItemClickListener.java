/*
 * Turns a tap on an issue row into that issue's launch: the row index is looked up in the
 * activity's issue adapter, and the SecurityIssue found is launched from hostActivity.
 */
package com.quanorix.emswbe.main;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

class IssueItemClickListener
  implements AdapterView.OnItemClickListener
{
  final IssuesFixActivity activity;
  final Activity hostActivity;

  IssueItemClickListener(IssuesFixActivity activity, Activity hostActivity)
  {
    this.activity = activity;
    this.hostActivity = hostActivity;
  }

  public void onItemClick(AdapterView<?> adapter, View v, int index, long id)
  {
    SecurityIssue item = (SecurityIssue)this.activity.myIssueAdapter.getItem(index);
    item.launch(this.hostActivity);
  }
}
