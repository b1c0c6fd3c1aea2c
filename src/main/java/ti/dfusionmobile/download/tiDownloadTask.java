/*
 * Runs one HTTP or HTTPS request on its own thread and streams the response to tiInterface in
 * chunks tagged with the task's dataID. The constructor copies the request inputs; run then builds
 * the connection, sends POST data if asked, and reports a start with the content length, each
 * chunk, and finally either a finish or a failure with the byte count so far. tiDownloadManager
 * creates, starts and interrupts these threads.
 */
package ti.dfusionmobile.download;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import ti.dfusionmobile.tiInterface;

public class tiDownloadTask extends Thread {

    // Delegates to the platform's default hostname verification.
    public static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * headers and data must be non-null because their lengths are read; both are copied, so the
     * caller may change or reuse its arrays after the call.
     */
    public tiDownloadTask(int dataID, String url, boolean post,
            String[] headers, byte[] data, String referer) {
        _dataID = dataID;
        _url = url;
        _post = post;
        _headers = new String[headers.length];
        System.arraycopy(headers, 0, _headers, 0, headers.length);

        _data = new byte[data.length];
        System.arraycopy(data, 0, _data, 0, data.length);

        _referer = referer;
    }

    @Override
    public void run() {
        int amount;
        // This sets a process-wide system property, so it turns off HTTP keep-alive for later
        // connections in the whole process, not just for this one.
        System.setProperty("http.keepAlive", "false");
        InputStream inStream = null;

        try {
            URL url = new URL(Uri.encode(_url, "?=:/+&%#"));
            Log.i(LOGTAG, "url :" + url.toString());
            // The lowercased protocol selects the HTTPS-specific steps below.
            String protocol = url.getProtocol().toLowerCase();
            URLConnection connection = url.openConnection();           

            // Caches are bypassed, so every run fetches the response anew.
            connection.setUseCaches(false);
            connection.setConnectTimeout(_connection_timeout);
            connection.setReadTimeout(_read_response_timeout);
            
            // Only HTTPS connections get the verifier above, and it is set before connecting.
            if (protocol.equals("https")) {
                ((HttpsURLConnection) connection).setHostnameVerifier(DO_NOT_VERIFY);
            }
            if (_referer != null && _referer.length() > 0) {
                connection.setRequestProperty("Referer", _referer);
            }

            if (_headers != null) {
                for (int i = 0; i < _headers.length; ++i) {
                    // Headers use the same "Name: value" form as in tiDownloadManager; an error
                    // while adding one header is logged and that header is skipped, while the rest
                    // are still sent.
                    int posOfColon = _headers[i].indexOf(":");
                    if(posOfColon != -1) {
                        String headerKey = _headers[i].substring(0, posOfColon);
                        String headerValue = _headers[i].substring(posOfColon + 2, _headers[i].length());
                        
                        try {
                            connection.addRequestProperty(headerKey, headerValue);
                        }
                        catch (IllegalStateException e) {
                            Log.i(LOGTAG, "IllegalStateException intercepted when setting the request headers... : " + e.getMessage());
                        }
                        catch (NullPointerException e) {
                            Log.i(LOGTAG, "NullPointerException intercepted when setting the request headers... : " + e.getMessage());
                        }
                     }
                }
            }

            if (_post) {
                Log.i(LOGTAG, "POST method used");

                if (protocol.equals("https")) {
                    ((HttpsURLConnection) connection).setRequestMethod("POST");
                } else {
                    ((HttpURLConnection) connection).setRequestMethod("POST");
                }

                connection.setAllowUserInteraction(false);
                connection.setDoOutput(true);

                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.connect();

                if (_data != null) {
                    OutputStream out = connection.getOutputStream();
                    out.write(_data);
                    out.flush();
                    out.close();
                    // The logged size is in kilobytes, e.g. 2048 bytes logs 2.0.
                    Log.v(LOGTAG, "posted data : " + ((double) _data.length) / 1024 + " kbytes");
                }
            } else {
                connection.setDoOutput(false);

                connection.connect();
            }

            byte[] buffer = new byte[tiDownloadManager.BLOCK_SIZE];
            // take connection input stream
            inStream = connection.getInputStream();
            amount = 0;
            // The start notice carries getContentLength, which is -1 when the server sends no
            // length.
            tiInterface.getInstance().SDK_instanceNotifyStartedDownload(_dataID, connection.getContentLength());
            while (amount != -1) {
                //wait for new data to be acquired
                amount = inStream.read(buffer, 0, tiDownloadManager.BLOCK_SIZE);
                if (amount != -1) {
                    // The same buffer is passed on every call and overwritten by the next read, so
                    // only its first amount bytes are valid and the receiver has to use them
                    // before returning.
                    tiInterface.getInstance().SDK_instanceSendDataToDownloadManager(_dataID, buffer, amount);
                    Log.v(LOGTAG, "read : " + amount + " bytes");
                    _totalLength += amount;
                }
            }
            inStream.close();
            Log.i(LOGTAG, "read : finished with " + _totalLength + " bytes");
            // _totalLength is the sum of all chunk sizes sent, e.g. chunks of 4096 and 1000 bytes
            // give 5096.
            tiInterface.getInstance().SDK_instanceNotifyFinishedDownload(_dataID, _totalLength);            
        } catch (MalformedURLException e) {
            // Failure reports carry the bytes already delivered, which is 0 when the URL itself is
            // malformed.
            tiInterface.getInstance().SDK_instanceNotifyFailedDownload(_dataID, _totalLength);
            Log.e(LOGTAG, "Malformed url : " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            tiInterface.getInstance().SDK_instanceNotifyFailedDownload(_dataID, _totalLength);
            Log.e(LOGTAG, "Error :" + e.getMessage());
        } finally {
            // The stream is closed again here to cover exits through an exception; closing an
            // already closed stream has no effect, and any error from it is ignored.
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
            }
        }
    }
    private String _url;
    /**
     * _totalLength starts at 0 and counts the bytes handed to tiInterface in this run.
     */
    private int _dataID, _totalLength;
    private int _connection_timeout = 30000; // 30 secs
    private int _read_response_timeout = 90000; // 90 secs
    private boolean _post;
    private String[] _headers;
    private byte[] _data;
    private String _referer;
    private static final String LOGTAG = tiDownloadTask.class.getName();
}
