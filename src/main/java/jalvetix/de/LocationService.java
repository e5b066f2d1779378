/*
 * Runs as a foreground service that collects location fixes and uploads them to a configured HTTP
 * endpoint. On creation it connects to Google Play services and, once connected, requests fused
 * updates; if the connection fails, it sets a static flag and falls back to the platform
 * LocationManager with the network and GPS providers. Each fix reaches a JalvetixLocationListener,
 * which queues it for a background sync thread and posts it on the EventBus for the React module.
 * The sync thread batches the queued fixes into one JSON POST and drops them only after an
 * accepted response.
 */
package jalvetix.de;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Static, so once a Play services connection has failed, later instances of the service in the
     * same process skip the API client and use LocationManager directly.
     */
    static boolean useAndroidLocation = false;

    public GoogleApiClient apiClient;
    public JalvetixLocationListener listener;

    public LocationManager locationManager;

    /**
     * Read each time updates start, so the endpoint set from JS takes effect on the next start of
     * the service. It is null until setEndpoint has been called.
     */
    public String getEndpoint() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("jalvetix", Context.MODE_PRIVATE);
        return prefs.getString("endpoint", null);
    }

    public String getAppId() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("jalvetix", Context.MODE_PRIVATE);
        return prefs.getString("appId", null);
    }

    void startPlayServiceLocationManager() {
        Log.d("jalvetix", "startPlayServiceLocationManager");
        // Get endpoint and app ids.
        final String endpoint = getEndpoint();
        final String appId = getAppId();

        // High accuracy with a 5000 ms interval, while fixes requested by other clients may still
        // arrive as often as every 1000 ms.
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(5000);
        request.setFastestInterval(1000);

        // A new listener starts its own sync thread, so the one from an earlier connection is
        // stopped and removed first.
        if (listener != null) {
            listener.stop();
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener);
        }
        listener = new JalvetixLocationListener(endpoint, appId);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                request, listener);
    }

    void startAndroidLocationManager() {
        Log.d("jalvetix", "startAndroidLocationManager");
        // Get endpoint and app ids.
        final String endpoint = getEndpoint();
        final String appId = getAppId();

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Log.d("jalvetix", "onStart");
        listener = new JalvetixLocationListener(endpoint, appId);

        // Both providers feed the same listener every 4000 ms with no minimum distance, so fixes
        // from each go into one queue and can interleave.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 4000, 0, listener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 4000, 0, listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The fused path starts updates only in onConnected. onStartCommand starts them itself
        // only on the LocationManager path, and only once per service instance.
        if (!useAndroidLocation) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();

            // connect is asynchronous; the outcome arrives in onConnected or onConnectionFailed,
            // and each of them starts the location updates.
            apiClient.connect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("jalvetix", "onStart");

        // Guarding on listener keeps repeated start commands from adding a second listener and
        // sync thread.
        if (useAndroidLocation && listener == null) {
            startAndroidLocationManager();
        }

        // Create notification default intent.
        Intent intentNotification = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward when the notification
        // is tapped, instead of stacking a new one.
        intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE states the PendingIntent's mutability, which newer Android versions
        // require.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intentNotification, PendingIntent.FLAG_IMMUTABLE);

        // Create notification channel
        String channelId = "";
        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // channel id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "jalvetix.de.app.location";
            String channelName = "Jalvetix Location Service";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                                    NotificationManager.IMPORTANCE_NONE);

            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_launcher);

        Notification notification = builder.setOngoing(true)
                .setContentTitle(this.getText(R.string.app_name))
                .setContentText(this.getText(R.string.liveTrackingActive))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        // Runs on every start command; calling startForeground again with the same id replaces the
        // notification rather than adding one.
        startForeground(132421, notification);
        // Asks the system to recreate the service after it is killed, without a promise that
        // onStartCommand is called again.
        return Service.START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the listener ends its sync loop after the current pass, and fixes still in its
        // queue are dropped along with it.
        if (listener != null) {
            listener.stop();
            // The static flag picks the API that the listener was registered with.
            if (useAndroidLocation) {
                locationManager.removeUpdates(listener);
            } else {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener);
            }
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("jalvetix", "failed to connect to Google Play services");
        // The flag is set before the listener is made, so onDestroy removes updates from
        // LocationManager, which is where this call registers the listener.
        useAndroidLocation = true;
        startAndroidLocationManager();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("jalvetix", "connected to Google Play services");
        // Runs on each connection, so startPlayServiceLocationManager replaces any earlier
        // listener rather than adding one.
        startPlayServiceLocationManager();
    }

    /**
     * Nothing is done on suspension; the current listener and its sync thread stay in place.
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so clients cannot bind to it.
        return null;
    }

    /**
     * Implements both the Play services and the platform listener interfaces, so one class serves
     * either path; each instance owns a queue and a sync thread started in its constructor.
     */
    public class JalvetixLocationListener implements LocationListener, android.location.LocationListener {
        /**
         * Pause in milliseconds between sync passes, whether the queue was empty, the endpoint was
         * missing or an upload just finished.
         */
        static final int SLEEP_DURATION = 100;

        /**
         * Shared between the thread that delivers location callbacks and the sync thread, so every
         * access locks on the list itself.
         */
        ArrayList<Location> unsyncedLocations = new ArrayList<Location>();

        /**
         * Written by stop() on another thread, so volatile lets the sync thread see the change.
         */
        volatile boolean isListenerRunning = true;

        public void stop() {
            isListenerRunning = false;
        }

        /**
         * Builds one point as lng, lat, elevation and a UTC timestamp; milliseconds are dropped
         * from the time, because the format writes a literal .000 after the seconds.
         */
        private String createJSONPayload(Location location) {
            JSONObject jsonObject = new JSONObject();
            Time time = new Time(Time.TIMEZONE_UTC);
            time.set(location.getTime());
            try {
                jsonObject.put("lng", location.getLongitude());
                jsonObject.put("lat", location.getLatitude());
                jsonObject.put("elevation", location.getAltitude());
                jsonObject.put("time", time.format("%Y-%m-%dT%H:%M:%S.000Z"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        public JalvetixLocationListener(final String endpoint, final String appId) {

            // Process the location updates in an extra thread.
            Thread syncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isListenerRunning) {
                        try {
                            // With no endpoint stored when the listener was made, the thread keeps
                            // sleeping and logging instead of exiting; the endpoint is fixed for
                            // the listener's life, so only a new listener picks up a later value.
                            if (endpoint == null) {
                                Log.e("jalvetix", "no endpoint. abort thread");
                                Thread.sleep(SLEEP_DURATION);
                                continue;
                            }

                            boolean stopSync = false;
                            // Only the emptiness check is locked here; the list is locked again
                            // below to build the payloads, so fixes added in between are included
                            // in the batch.
                            synchronized (unsyncedLocations) {
                                if (unsyncedLocations.size() == 0) {
                                    stopSync = true;
                                }
                            }
                            if (stopSync) {
                                Thread.sleep(SLEEP_DURATION);
                                continue;
                            }

                            // Merge current locations.
                            ArrayList<String> points = new ArrayList<String>();
                            synchronized (unsyncedLocations) {
                                for (Location location : unsyncedLocations) {
                                    String payload = createJSONPayload(location);
                                    if (payload != null) {
                                        points.add(payload);
                                    }
                                }
                            }

                            // Points are joined as raw JSON text, so for two fixes the body
                            // becomes {"appId": "...", "points": [{...}, {...}] }.
                            String joinedPoints = TextUtils.join(", ", points);
                            String payload = "{" + "\"appId\": \"" + appId + "\", \"points\": ["
                                    + joinedPoints + "] " + "}";

                            HttpURLConnection urlConnection = null;
                            try {
                                URL url = new URL(endpoint);
                                urlConnection = (HttpURLConnection) url.openConnection();
                                urlConnection.setRequestProperty("Content-Type", "application/json");
                                urlConnection.setRequestMethod("POST");
                                urlConnection.setDoOutput(true);
                                OutputStreamWriter out = new OutputStreamWriter(
                                        urlConnection.getOutputStream());
                                out.write(payload);
                                out.flush();
                                try {
                                    // getInputStream throws on 4xx and 5xx, so only a success
                                    // body is read and every answer's code reaches the switch.
                                    if (urlConnection.getResponseCode() < 400) {
                                        InputStream in = new BufferedInputStream(
                                                urlConnection.getInputStream());
                                        BufferedReader reader = new BufferedReader(
                                                new InputStreamReader(in));
                                        // The body is read to the end and then discarded; only the
                                        // response code decides what happens next.
                                        while (reader.readLine() != null) {
                                            // iterate through all the lines.
                                        }
                                    }
                                } finally {
                                    urlConnection.disconnect();
                                }

                                // Clean up the list if success.
                                switch (urlConnection.getResponseCode()) {
                                    case HttpURLConnection.HTTP_OK:
                                    case HttpURLConnection.HTTP_CREATED:
                                    case 422:
                                        Log.d("jalvetix", "200 / 201 / 422");
                                        synchronized (unsyncedLocations) {
                                            // Removes from the front as many fixes as were sent,
                                            // while fixes added during the upload sit behind them
                                            // and stay queued: with 3 sent and 2 arriving
                                            // meanwhile, 2 remain.
                                            for (int i = 0; i < points.size(); i++) {
                                                unsyncedLocations.remove(0);
                                            }
                                        }
                                        break;
                                    default:
                                        Log.e("jalvetix", "default handler");
                                }
                            } catch (ProtocolException e) {
                                // A network error leaves the queue untouched, so the same fixes
                                // plus any new ones go into the next POST.
                                e.printStackTrace();
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            Thread.sleep(SLEEP_DURATION);
                        } catch (InterruptedException e) {
                            // Ignore.
                        }
                    }
                }
            });

            // The thread ends only after stop() clears isListenerRunning, so every replaced or
            // destroyed listener has to be stopped.
            syncThread.start();
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                synchronized (unsyncedLocations) {
                    unsyncedLocations.add(location);
                }
                // The event is posted on the calling thread, where subscribers such as
                // JalvetixLocationModule forward it to JS.
                EventBus.getDefault().post(new LocationEvent(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
}
