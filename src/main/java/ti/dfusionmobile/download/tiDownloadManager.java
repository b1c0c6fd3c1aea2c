/*
 * Starts, tracks and stops background downloads keyed by an integer dataID, and also offers a
 * blocking one-shot download. register stores the view and hands this manager to tiInterface;
 * startDownloadTask then creates a tiDownloadTask thread per dataID and keeps it in _taskMap until
 * waitForEndOfDownloadTask sees it end. The threads report progress and data to tiInterface
 * themselves, so this class only holds the thread handles. downloadSynchronously is static, uses
 * no instance state and returns the whole body as a byte array, or null on failure.
 */
package ti.dfusionmobile.download;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ti.dfusionmobile.tiInterface;

public class tiDownloadManager {

    /**
     * The path string is this class's name in slash-separated internal form, passed along with the
     * instance.
     */
    public void register(View view) {
        _view = view;
        tiInterface.getInstance().SDK_instanceRegisterDownloadManager(this, "ti/dfusionmobile/download/tiDownloadManager");
    }

    /**
     * A second call with a dataID already in the map replaces the entry; the earlier thread keeps
     * running but can no longer be waited on or interrupted through this manager. headers and data
     * must be non-null, since the task copies both.
     */
    public void startDownloadTask(int dataID, String url, boolean post,
            String[] headers, byte[] data, String referer) {
        Log.i(LOGTAG, "dataID " + dataID + " URL:" + url);

        tiDownloadTask task = new tiDownloadTask(dataID, url, post, headers, data, referer);
        _taskMap.put(dataID, task);
        task.start();
    }

    /**
     * Blocks the caller, polling every 5 ms until the task thread ends, then drops it from the map
     * and returns true. An unknown dataID returns true at once; an interrupt while sleeping
     * returns false and leaves the entry in place.
     */
    public boolean waitForEndOfDownloadTask(int dataID) {
        if (_taskMap.containsKey(dataID)) {
            tiDownloadTask task = _taskMap.get(dataID);
            try {
                while (task.isAlive()) {
                    Thread.sleep(5);
                }
                _taskMap.remove(dataID);
                return true;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
    }
    
    /**
     * Downloads url on the calling thread with the same URL escaping, Referer and header handling
     * as tiDownloadTask, and returns the body. Connecting may wait up to 30 s and each read up to
     * 90 s.
     */
    public static byte[] downloadSynchronously(String url, boolean post,
            String[] headers, byte[] data, String referer)
    {
            byte[] res = null;
            boolean resultNOK = false;
            int _connection_timeout = 30000;
            int _read_response_timeout = 90000;

            ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
            InputStream inStream = null;

            try {
                    URL _url;
                    // Uri.encode escapes everything except letters, digits, the unreserved marks
                    // and ?=:/+&%#, so escapes already in url are kept.
                    _url = new URL(Uri.encode(url, "?=:/+&%#"));
                    Log.e("tiDownloadManager", "url :" + _url.toString());
                    URLConnection connection = _url.openConnection();
                    connection.setConnectTimeout(_connection_timeout);
                    connection.setReadTimeout(_read_response_timeout);
                    // An empty referer is treated like null and adds no header.
                    if (referer != null && referer.length() > 0) {
                            connection.setRequestProperty("Referer", referer);
                    }
                    if (headers != null) {
                            for (int i = 0; i < headers.length; ++i) {
                                    // Entries must look like "Name: value": the key is everything
                                    // before the first colon and the value skips the colon and the
                                    // one character after it, so "Accept: text/html" gives Accept
                                    // and text/html. Entries without a colon are skipped.
                                    int posOfColon = headers[i].indexOf(":");
                                    if (posOfColon != -1) {
                                            connection.addRequestProperty(
                                                    headers[i].substring(0, posOfColon),
                                                    headers[i].substring(
                                                            posOfColon + 2,
                                                            headers[i].length()));
                                    }
                            }
                    }
                    // POST needs an HTTP or HTTPS connection; for another URL scheme the cast
                    // throws ClassCastException, which the generic catch turns into a null result.
                    if (post) {
                            ((HttpURLConnection) connection).setRequestMethod("POST");
                            connection.setAllowUserInteraction(false);
                            connection.setDoOutput(true);
                            connection.connect();

                            // With null data nothing is written to the request body.
                            if (data != null) {
                                    OutputStream out = connection.getOutputStream();
                                    out.write(data);
                                    out.flush();
                                    out.close();
                            }
                    } else {
                            connection.connect();
                    }
                    byte[] buffer = new byte[BLOCK_SIZE];
                    // take connection input stream
                    inStream = connection.getInputStream();
                    // When the server states the length, the buffer is presized to it, e.g. 100000
                    // bytes, so it does not grow while reading; -1 keeps the default buffer.
                    int totalSize = connection.getContentLength();
                    if (totalSize != -1) {
                        outputBuffer = new ByteArrayOutputStream(totalSize);
                    }

                    int amount = 0;

                    Log.i(LOGTAG, "started download");
                    // read returns -1 only at end of stream; a read of 0 bytes just loops again.
                    while (amount != -1) {
                            //wait for new data to be acquired
                            amount = inStream.read(buffer, 0, BLOCK_SIZE);
                            if (amount != -1) {
                                    outputBuffer.write(buffer, 0, amount);
                            }
                    }
                    inStream.close();            
            } catch (MalformedURLException e) {
                    resultNOK = true;
                    Log.e(LOGTAG,
                                    "Malformed url : " + e.getMessage());
            } catch (IOException e) {
                    resultNOK = true;
                    e.printStackTrace();
                    Log.e(LOGTAG, "IO Error :" + e.getMessage());
            } catch (Exception e) {
                    // Any other exception also yields null instead of propagating to the caller.
                    resultNOK = true;
                    e.printStackTrace();
                    Log.e(LOGTAG, "Error :" + e.getMessage());
            } finally {
                    try {
                            if (inStream != null) {
                                    inStream.close();
                            }
                    } catch (IOException e) {
                    }
            }

            // A body of zero bytes yields an empty array, so null alone marks failure.
            if (!resultNOK) {
                    res = outputBuffer.toByteArray();
            }

            return res;
    }

    /**
     * Interrupts every tracked thread but leaves them in the map, so waitForEndOfDownloadTask can
     * still wait for each one to end and remove it.
     */
    public void stopAllTasks() {
        Iterator<Map.Entry<Integer, tiDownloadTask>> i = _taskMap.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<Integer, tiDownloadTask> me = i.next();
            tiDownloadTask task = me.getValue();
            task.interrupt();
        }
    }
    private View _view;
    /**
     * Maps each dataID to its running or finished task until waitForEndOfDownloadTask removes it.
     */
    private Map<Integer, tiDownloadTask> _taskMap = new HashMap<Integer, tiDownloadTask>();
    /**
     * Chunk size of each read, shared with tiDownloadTask.
     */
    public static final int BLOCK_SIZE = 4096;
    private static final String LOGTAG = tiDownloadManager.class.getName();
}
