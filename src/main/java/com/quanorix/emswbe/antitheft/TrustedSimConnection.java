package com.quanorix.emswbe.antitheft;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class TrustedSimConnection implements ServiceConnection
{
    final TrustedSimActivity activity;
    
    TrustedSimConnection(TrustedSimActivity self)
    {
        activity = self;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        activity.myService = new Messenger(service);
        activity.requestSimData();
    }
    
    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        activity.myService = null;
    }
}
