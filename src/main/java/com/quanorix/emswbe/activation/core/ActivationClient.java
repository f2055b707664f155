/*
 * Sends a prepared request string to an HTTPS activation endpoint and returns the raw response
 * bytes. It also offers a reachability probe and a wrapper that turns response bytes into an
 * ActivationState. The constructor builds a TLS SSLContext from the platform's default trust store
 * and installs its socket factory as the process-wide default for HttpsURLConnection. Both network
 * methods walk serverUrls in array order and stop at the first success. A caller constructs the
 * client with the request, optionally probes with isServerReachable, calls exchangeData, then
 * passes the bytes to parseState.
 */
package com.quanorix.emswbe.activation.core;

import android.os.Environment;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class ActivationClient {

    /**
     * Endpoints are tried in array order; each network method makes one attempt per entry and
     * stops at the first one that succeeds.
     */
    static final String[] serverUrls = { "https://register.vendor.example/rscap", "https://register.vendor.example/rscap", "https://register.vendor.example/rscap", "https://register.vendor.example/rscap" };

    /**
     * Captured once and set on every connection, so hostname checks follow the platform default
     * verifier.
     */
    static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    TrustManager[] trustManagers;

    /**
     * Sent verbatim as the body by exchangeData, encoded with the platform default charset through
     * getBytes().
     */
    private String requestData = "";

    /**
     * Stays null if setup in the constructor throws; isServerReachable then returns false without
     * opening any connection.
     */
    SSLContext sslContext = null;

    public ActivationClient(String requestData) {
        this.requestData = requestData;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory fall back to the system's default CA certificates.
            trustManagerFactory.init((KeyStore) null);
            trustManagers = trustManagerFactory.getTrustManagers();

            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            // Process-wide side effect: every HttpsURLConnection created afterwards uses this
            // socket factory, not only the ones opened by this class.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

        } catch (Exception ex) {
            // Setup errors are swallowed, so construction always succeeds; sslContext may then
            // still be null.
            if (LogFile.loggingEnabled) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Parsing and validation happen entirely in the ActivationState constructor; the bytes are
     * passed through unchanged.
     */
    public ActivationState parseState(byte[] serverResponse) {
        return new ActivationState(serverResponse);
    }

    /**
     * Returns true as soon as one URL answers HTTP 200; any other code or an exception moves on to
     * the next URL. For example, if the first answers 503 and the second 200, the result is true
     * after two connections.
     */
    public boolean isServerReachable() {
        boolean reachable = false;

        if (sslContext != null) {
            for (int i = 0; i < serverUrls.length; i++) {
                try {
                    URL url = new URL(serverUrls[i]);
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    // Only the connect phase is limited to 30 seconds; no read timeout is set
                    // here.
                    urlConnection.setConnectTimeout(30000);
                    urlConnection.setHostnameVerifier(hostnameVerifier);

                    // Sends the request itself; without doOutput the connection issues a GET.
                    int responseCode = urlConnection.getResponseCode();

                    if (responseCode == 200) {
                        reachable = true;
                        return reachable;
                    }
                } catch (MalformedURLException ex) {
                    if (LogFile.loggingEnabled) {
                        ex.getMessage();
                    }
                } catch (IOException ex) {
                    if (LogFile.loggingEnabled) {
                        ex.getMessage();
                    }
                }
            }
        }

        return reachable;
    }

    /**
     * Returns the body from the first server that accepts the request and whose response can be
     * read to the end. It returns null only if every URL throws; an empty body gives an empty
     * array.
     */
    public byte[] exchangeData() {
        byte[] responseMessage = null;

        if (LogFile.loggingEnabled) {
            // With logging on, the outgoing request is also written to dump_request.txt on
            // external storage.
            Tools.writeTextFile(requestData, Environment.getExternalStorageDirectory() + "/dump_request.txt");
        }

        ProtectionFlags.getInstance().sendLog(32, 268435456, 50331904, "Activator.exchangeData() += entering method...");

        HttpsURLConnection urlConnection = null;
        URL url = null;
        DataOutputStream outputStream = null;
        DataInputStream inputStream = null;

        for (int i = 0; i < serverUrls.length; i++) {
            try {
                ProtectionFlags.getInstance().sendLog(32, 0, 50331904,
                        "Activator.exchangeData() == connecting to server: " + serverUrls[i]);

                url = new URL(serverUrls[i]);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(hostnameVerifier);

                urlConnection.setDoInput(true);
                // Enabling output makes HttpURLConnection send a POST carrying requestData.
                urlConnection.setDoOutput(true);

                outputStream = new DataOutputStream(urlConnection.getOutputStream());
                outputStream.write(requestData.getBytes());
                outputStream.flush();

                // read a server response (only if there is any)
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[512];

                int nBytesCount = 0;
                inputStream = new DataInputStream(urlConnection.getInputStream());

                // Reads up to 512 bytes per call until read returns -1 at end of stream, appending
                // each chunk to the byte array buffer.
                while ((nBytesCount = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    result.write(buffer, 0, nBytesCount);
                }

                ProtectionFlags.getInstance().sendLog(32, 268435456, 50331904,
                        "Activator.exchangeData() == communication with the server was successfull");

                ProtectionFlags.getInstance().sendLog(32, 268435456, 50331904, "Activator.exchangeData() += entering method...");

                if (result != null) {
                    responseMessage = result.toByteArray();
                }

                // Returning here still runs the finally block, so the streams are closed before
                // the caller gets the bytes.
                return responseMessage;
            } catch (MalformedURLException ex) {
                // A failure on one URL is only logged; the loop goes on to the next endpoint.
                ProtectionFlags.getInstance().sendLog(32, Integer.MIN_VALUE, 50331904,
                        "Activator.exchangeData() == An MalformedURLException was thrown");

                ProtectionFlags.getInstance().sendLog(32, Integer.MIN_VALUE, 50331904,
                        "Activator.exchangeData() == MalformedURLException:message = " + ex.getMessage());

                ProtectionFlags.getInstance().sendLog(32, Integer.MIN_VALUE, 50331904,
                        "Activator.exchangeData() == MalformedURLException:stackTrace = " + ProtectionFlags.stackTraceToString(ex.getStackTrace()));
            } catch (IOException ex) {
                ProtectionFlags.getInstance().sendLog(32, Integer.MIN_VALUE, 50331904, "Activator.exchangeData() == An IOException was thrown");

                ProtectionFlags.getInstance().sendLog(32, Integer.MIN_VALUE, 50331904,
                        "Activator.exchangeData() == IOException:message = " + ex.getMessage());

                ProtectionFlags.getInstance().sendLog(32, Integer.MIN_VALUE, 50331904,
                        "Activator.exchangeData() == IOException:stackTrace = " + ProtectionFlags.stackTraceToString(ex.getStackTrace()));
            } finally {
                // Cleanup runs after every attempt, whether it succeeded or failed.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ioe) {
                        if (LogFile.loggingEnabled) {
                            ioe.printStackTrace();
                        }
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ioe) {
                        if (LogFile.loggingEnabled) {
                            ioe.printStackTrace();
                        }
                    }
                }
                if (urlConnection != null) {
                    try {
                        urlConnection.getInputStream().close();
                    } catch (IOException ioe) {
                        if (LogFile.loggingEnabled) {
                            ioe.printStackTrace();
                        }
                    }
                }
            }
        }
        // Reached only when every endpoint threw, so the value is still null.
        return responseMessage;
    }
}
