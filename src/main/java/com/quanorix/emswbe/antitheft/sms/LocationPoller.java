package com.quanorix.emswbe.antitheft.sms;

import android.location.Location;
import android.location.LocationManager;

import java.util.TimerTask;

/**
 * Checks the last known GPS and network fixes and reports one to the owner's callback. It
 * reschedules itself every 20 s while neither fix exists.
 */
class LocationPoller extends TimerTask
{
    byte remainingAttempts;
    final AdvancedPhoneLocator owner;

    public LocationPoller(AdvancedPhoneLocator owner, byte retries)
    {

        super();
        this.owner = owner;
        this.remainingAttempts = retries;
    }

    private void stopUpdates()
    {
        // Each listener receives a null location before it is removed.
        if(owner.gpsListener != null)
        {
            owner.gpsListener.onLocationChanged((Location) null);
            owner.locationManager.removeUpdates(owner.gpsListener);
        }

        if(owner.networkListener != null)
        {
            owner.networkListener.onLocationChanged((Location) null);
            owner.locationManager.removeUpdates(owner.networkListener);
        }
    }

    @Override
    public void run()
    {
        // Decremented before the check, so retries of 3 give three polls, e.g. 2 and 1 reschedule
        // and 0 reports null, with 40 s of waiting in total.
        remainingAttempts--;

        Location gpsLocation = null;
        Location networkLocation = null;
        // Only enabled providers are queried; a disabled one counts as having no fix.
        if(owner.gpsEnabled)
        {
            gpsLocation = owner.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if(owner.networkEnabled)
        {
            networkLocation = owner.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if((gpsLocation == null) || (networkLocation == null))
        {
            // at most one location is available
            if(gpsLocation != null)
            {
                // this location must be the most recent one
                owner.callback.onLocationFound(gpsLocation);
                stopUpdates();
            }
            else if(networkLocation != null)
            {
                // this is the only location we have
                owner.callback.onLocationFound(networkLocation);
                stopUpdates();
            }
            else
            {
                // no locations, if retries left we wake in 20 seconds
                if(remainingAttempts > 0)
                {
                    owner.timeoutTimer.schedule(new LocationPoller(owner, remainingAttempts), 20000);
                }
                else
                {
                    // zero retries left
                    owner.callback.onLocationFound(null);
                    stopUpdates();
                }
            }
        }
        else
        {
          // we have 2 locations, lets see which one is newer
            if(gpsLocation.getTime() > networkLocation.getTime())
            {
                owner.callback.onLocationFound(gpsLocation);
                stopUpdates();
            }
            else
            {
                owner.callback.onLocationFound(networkLocation);
                stopUpdates();
            }
        }
    }

}
