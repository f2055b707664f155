package com.quanorix.emswbe.antitheft;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * Receives AntitheftService's answer to the trusted SIM request and shows the list.
 */
class ReplyHandler extends Handler
{
    final TrustedSimActivity activity;
    
    ReplyHandler(TrustedSimActivity self)
    {
        activity = self;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 716543 && msg.obj instanceof List)
            activity.myListViewItemAdapter.replaceItems((List) msg.obj);
        else
            super.handleMessage(msg);
    }
}
