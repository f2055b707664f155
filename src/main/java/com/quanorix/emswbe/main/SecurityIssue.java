/*
 * Describes one listed problem and how to open its fix. An issue names either an activity class,
 * optionally with a tab index and a password-guard type, or an intent action with guard 0. launch
 * builds the intent from whichever was given, adds TAB_INDEX whenever tabIndex is not -1, and
 * either starts it or hands it to a PasswordGuardDialog.
 */
package com.quanorix.emswbe.main;

import android.content.Context;
import android.content.Intent;

import com.quanorix.emswbe.library.gui.PasswordGuardDialog;

public class SecurityIssue
{
  final String title;
  final String description;
  final Class targetClass;
  final int color;
  int tabIndex;
  String intentAction;
  int guardType;

  public SecurityIssue(String title, String description, Class targetClass, int passwordGuardType, int color)
  {
    this.title = title;
    this.description = description;
    this.targetClass = targetClass;
    this.color = color;
    // -1 marks no tab, so launch adds no TAB_INDEX extra.
    this.tabIndex = -1;
    this.intentAction = null;
    this.guardType = passwordGuardType;
  }

  public SecurityIssue(String title, String description, Class targetClass, int passwordGuardType, int color, int tabIndex)
  {
    this.title = title;
    this.description = description;
    this.targetClass = targetClass;
    this.color = color;
    this.tabIndex = tabIndex;
    this.intentAction = null;
    this.guardType = passwordGuardType;
  }

  public SecurityIssue(String title, String description, String action, int color)
  {
    this.title = title;
    this.description = description;
    this.targetClass = null;
    this.color = color;
    this.intentAction = action;
    this.guardType = 0;
  }

  public String getTitle()
  {
    return this.title;
  }

  public void launch(Context ctx)
  {
    Intent intent;
    if (this.targetClass != null)
      intent = new Intent(ctx, this.targetClass);
    else {
      intent = new Intent(this.intentAction);
    }

    if (this.tabIndex != -1) {
      intent.putExtra("TAB_INDEX", this.tabIndex);
    }
    // Example: an issue with a class and guard 4 opens the password dialog; guard 0, or no class,
    // starts the activity at once.
    if ((this.targetClass == null) || (this.guardType == 0)) {
      ctx.startActivity(intent);
    }
    else {
      PasswordGuardDialog pgd = new PasswordGuardDialog(ctx, intent, this.guardType);
      pgd.show();
    }
  }

  public String getDescription() {
    return this.description;
  }

  public int getColor() {
    return this.color;
  }
}
