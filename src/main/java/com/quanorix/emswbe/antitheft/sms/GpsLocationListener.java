package com.quanorix.emswbe.antitheft.sms;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class GpsLocationListener implements LocationListener {
    final AdvancedPhoneLocator locator;

    GpsLocationListener(AdvancedPhoneLocator advancedphonelocator) {
        super();
        locator = advancedphonelocator;
    }

    @Override
    public void onLocationChanged(Location loc) {
        //if timeout was triggered before
        locator.timeoutTimer.cancel();
        if (loc != null)
            locator.callback.onLocationFound(loc);
        locator.locationManager.removeUpdates(this);
        locator.locationManager.removeUpdates(locator.networkListener);
    }
    
    @Override
    public void onProviderDisabled(String provider) {
    }
    
    @Override
    public void onProviderEnabled(String provider) {
    }
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
