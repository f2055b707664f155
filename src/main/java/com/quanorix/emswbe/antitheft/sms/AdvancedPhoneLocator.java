/*
 * Gets a one-off device location from the system location service and passes it to a
 * LocationCallback. startLocating stores the callback, checks whether the GPS and network
 * providers are enabled, registers gpsListener and networkListener, and schedules a LocationPoller
 * on timeoutTimer. The listeners work from this object's callback, locationManager, listeners and
 * timer. startLocating must therefore run before any update can arrive. buildMapsUrl turns a fix
 * into a map link.
 */
package com.quanorix.emswbe.antitheft.sms;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.quanorix.emswbe.library.ProtectionFlags;

import java.util.Timer;

public class AdvancedPhoneLocator {
    LocationCallback callback;
    LocationManager locationManager;
    /**
     * Passed to LocationPoller as its attempt count when the timeout fires.
     */
    private final byte maxAttempts = 3;
    /**
     * Delay before the LocationPoller runs, in milliseconds.
     */
    private final int timeoutMs = 20000 /* => 20s */;
    boolean gpsEnabled = false, networkEnabled = false;
    LocationListener gpsListener = new GpsLocationListener(this);
    LocationListener networkListener = new NetworkLocationListener(this);

    Timer timeoutTimer;

    public AdvancedPhoneLocator() {
    }

    /**
     * Puts the same coordinates into both the q and ll parameters. For latitude 48.1 and longitude
     * 17.1 this gives q=48.1,17.1&ll=48.1,17.1. Returns null for a null location.
     */
    public static String buildMapsUrl(Location loc) {
        final String googleMapsFormat = "http://maps.google.com/maps?q=[LATITUDE],[LONGITUDE]&ll=[LATITUDE1],[LONGITUDE1]&z=17";

        if (loc != null)
            return googleMapsFormat.
                    replace("[LATITUDE]", String.valueOf(loc.getLatitude())).
                    replace("[LATITUDE1]", String.valueOf(loc.getLatitude())).
                    replace("[LONGITUDE]", String.valueOf(loc.getLongitude())).
                    replace("[LONGITUDE1]", String.valueOf(loc.getLongitude()));
        else
            return null;
    }

    /**
     * Returns false, without registering anything, when neither provider reports enabled.
     * Otherwise it returns true after registering the listeners and starting the timer.
     */
    public boolean startLocating(Context context, LocationCallback locationCallback){
        callback = locationCallback;

        // The manager is fetched once and reused on later calls.
        if (locationManager == null)
            locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        try{
            // If this check throws, gpsEnabled keeps its earlier value, which is false on the
            // first call.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception e){
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "AdvancedPhoneLocator.getLocation()gps.catch+="+e.getMessage());
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "AdvancedPhoneLocator.getLocation()gps.printStackTrace+="+ProtectionFlags.stackTraceToString(e.getStackTrace()));
        }
        try{
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception e){
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "AdvancedPhoneLocator.getLocation()network.catch+="+e.getMessage());
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "AdvancedPhoneLocator.getLocation()network.printStackTrace+="+ProtectionFlags.stackTraceToString(e.getStackTrace()));
        }

        if(!gpsEnabled && !networkEnabled)
            return false;

        //check if gps is enabled
        if (gpsEnabled)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 6666, 10, gpsListener);
        // Check if network is enabled
        if(networkEnabled)
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 30, networkListener);

        //trigger the timeout event after timeoutMs
        timeoutTimer = new Timer();
        // The timer fires once, after 20000 ms, with the attempt count 3.
        timeoutTimer.schedule(new LocationPoller(this, (byte)(maxAttempts)), (int)timeoutMs);

        //success
        return true;
    }
}
