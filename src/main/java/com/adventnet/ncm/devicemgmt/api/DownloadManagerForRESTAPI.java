/*
 * Sends HTTP requests for the device REST connectors through two clients. The first is Apache
 * HttpClient, where the caller passes its own CloseableHttpClient, so cookies and connections stay
 * with the caller. The second is the HTTPClient library, which opens a new HTTPConnection for each
 * call. On the HttpClient path, connectURL checks HTTPS certificates with InstallCerts, builds the
 * request from getRequestBuilder, adds parameters and headers, executes it and logs a masked URL;
 * getURLData and postMultipartData build on it and turn responses into text with
 * getStringFromResponse. The HTTPClient path sends parameters as a JSON body and waits for the
 * stream before reading it.
 */
package com.adventnet.ncm.devicemgmt.api;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DownloadManagerForRESTAPI {

    private static int connectionTimeOut = 3 * 60 * 1000; // 3 minutes
    private static final Logger LOGGER = Logger.getLogger(DownloadManagerForRESTAPI.class.getName());

    /**
     * Set on the first getInstance call and returned by every call after that; it is the class's
     * only shared mutable state besides the logger.
     */
    private static DownloadManagerForRESTAPI dwldMgr = null;

    /**
     * Request type codes taken by connectURL, getURLData and getRequestBuilder; getRequestBuilder
     * sends any other value as GET, while the HTTPClient connectURL returns null for it.
     */
    public static final int GET = 1;
    public static final int POST = 2;
    public static final int PUT = 3;
    public static final int DELETE = 4;

    private DownloadManagerForRESTAPI() {
    }

    public static DownloadManagerForRESTAPI getInstance() {
        if (dwldMgr == null) {
            dwldMgr = new DownloadManagerForRESTAPI();
        }
        return dwldMgr;
    }

    /**
     * The shorter overloads fill the missing arguments with null and GET, so a call with only a
     * URL sends a plain GET with no parameters, body or extra headers.
     */
    public HttpResponse connectURL(CloseableHttpClient httpClient, String url) {
        return connectURL(httpClient, url, null, null);
    }

    public HttpResponse connectURL(CloseableHttpClient httpClient, String url, Map<String, String> postData) {
        return connectURL(httpClient, url, postData, null);
    }

    public HttpResponse connectURL(CloseableHttpClient httpClient, String url, Map<String, String> postData, Properties headers) {
        return connectURL(httpClient, url, postData, headers, GET);
    }

    public HttpResponse connectURL(CloseableHttpClient httpClient, String url, Map<String, String> postData, Properties headers, int requestType) {
        return connectURL(httpClient, url, postData, null, headers, requestType);
    }

    public HttpResponse connectURL(CloseableHttpClient httpClient, String url, Map<String, String> postData, String jsonRequest, Properties headers, int requestType) {

        if (url.toLowerCase().startsWith("https")) {
            String baseURL = url.toLowerCase().replaceAll("https://", "").split("/")[0];

            String[] baseURLArr = baseURL.split(":");
            String host = baseURLArr[0];
            int port = 443;
            if (baseURLArr.length > 1) {
                try {
                    port = Integer.parseInt(baseURLArr[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // When testAndFix reports false, nothing is sent and the caller gets null; an
            // exception from it is only printed, and the request still goes ahead.
            InstallCerts installCerts = new InstallCerts(host, port);
            try {
                if (!installCerts.testAndFix()) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When the request is built, HttpClient turns added parameters into a URL-encoded form
        // body for POST or PUT with no entity, and into query-string parameters otherwise,
        // including when jsonRequest supplies the body.
        RequestBuilder requestBuilder = getRequestBuilder(requestType);
        requestBuilder = requestBuilder.setUri(url);
        // Add all the postData
        requestBuilder = addPostDataToRequestBuilder(requestBuilder, postData);

        // Add all the headers
        requestBuilder = addHeadersToRequestBuilder(requestBuilder, headers);
        CloseableHttpResponse response = null;
        try {
            if (jsonRequest != null) {
                requestBuilder.setEntity(new StringEntity(jsonRequest, "UTF-8"));
            }
            HttpUriRequest request = requestBuilder.build();
            response = httpClient.execute(request);

            String urlToLog = "<URL-IS-HIDDEN-ISNULL-OR-HAS-PARAMS>";
            if (url != null) {
                if (url.contains("?") || url.contains("password") || url.contains("=")) {
                    if (url.contains("?")) {
                        urlToLog = url.split("\\?")[0];
                    } else if (url.contains("=")) {
                        urlToLog = url.split("=")[0];
                    }
                } else {
                    urlToLog = url;

                }
            }
            
            LOGGER.log(Level.SEVERE, "NCM RESTAPI call URL = "+urlToLog+" :: Response Code = " + response.getStatusLine().getStatusCode() + " :: Reason = " + response.getStatusLine().getReasonPhrase() + " :: RequestType = " + requestType);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null when execute failed, since every exception is only printed; a received
        // response is returned unread, so its entity is left to the caller, for example
        // getStringFromResponse.
        return response;

    }

    /**
     * Returns the upload reply as text, or null when the upload failed or the status is outside
     * 200 to 399.
     */
    public String postMultipartDataAndGetResponseString(CloseableHttpClient httpClient, String url, Map<String, String> postData, Properties headers, File file) {

        HttpResponse response = postMultipartData(httpClient, url, postData, headers, file);
        return getStringFromResponse(response);
    }

    public HttpResponse postMultipartData(CloseableHttpClient httpClient, String url, Map<String, String> postData, Properties headers, File file) {

        // The file goes in one multipart part named upfile with a generic binary type and the
        // file's own name. Because this entity is set, HttpClient puts postData in the query
        // string rather than the body.
        HttpEntity fileEntity = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .addBinaryBody("upfile", file, ContentType.DEFAULT_BINARY, file.getName()).build();

        // 2 is POST; no certificate check runs on this path.
        RequestBuilder requestBuilder = getRequestBuilder(2);
        requestBuilder = requestBuilder.setUri(url);
        requestBuilder.setEntity(fileEntity);

        //Add all the postData
        requestBuilder = addPostDataToRequestBuilder(requestBuilder, postData);

        //Add all the headers
        requestBuilder = addHeadersToRequestBuilder(requestBuilder, headers);

        HttpUriRequest request = requestBuilder.build();
        CloseableHttpResponse response = null;
        try {
            response = httpClient.execute(request);

            String urlToLog = "<URL-IS-HIDDEN-ISNULL-OR-HAS-PARAMS>";
            if (url != null) {
                if (url.contains("?") || url.contains("password") || url.contains("=")) {
                    if (url.contains("?")) {
                        urlToLog = url.split("\\?")[0];
                    } else if (url.contains("=")) {
                        urlToLog = url.split("=")[0];
                    }
                } else {
                    urlToLog = url;
                }
            }

            LOGGER.log(Level.INFO, "NCM RESTAPI call URL = "+urlToLog+" :: Response Code = " + response.getStatusLine().getStatusCode() + " :: Reason = " + response.getStatusLine().getReasonPhrase());

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;

    }

    /**
     * Adds each map entry as a request parameter; a null map adds nothing.
     */
    private RequestBuilder addPostDataToRequestBuilder(RequestBuilder requestBuilder, Map<String, String> data) {
        if (data != null) {
            for (String key : data.keySet()) {
                requestBuilder = requestBuilder.addParameter(key, data.get(key));
            }
        }
        return requestBuilder;
    }

    /**
     * Headers are added rather than set, so a name already on the builder would be sent twice.
     */
    private RequestBuilder addHeadersToRequestBuilder(RequestBuilder requestBuilder, Properties data) {
        if (data != null) {
            for (Object key : data.keySet()) {
                requestBuilder = requestBuilder.addHeader(key.toString(), data.get(key).toString());
            }
        }
        return requestBuilder;
    }

    private RequestBuilder getRequestBuilder(int requestType) {
        RequestBuilder requestBuilder = null;
        switch (requestType) {
            case POST:
                requestBuilder = RequestBuilder.post();
                break;
            case PUT:
                requestBuilder = RequestBuilder.put();
                break;
            case DELETE:
                requestBuilder = RequestBuilder.delete();
                break;
            case GET:
            default:
                requestBuilder = RequestBuilder.get();
                break;
        }
        return requestBuilder;
    }

    public String getURLData(CloseableHttpClient httpClient, String url) {
        return getURLData(httpClient, url, null, null);
    }

    public String getURLData(CloseableHttpClient httpClient, String url, Map<String, String> postData) {
        return getURLData(httpClient, url, postData, null);
    }

    public String getURLData(CloseableHttpClient httpClient, String url, Map<String, String> postData, Properties headers) {
        return getURLData(httpClient, url, postData, headers, GET);
    }

    public String getURLData(CloseableHttpClient httpClient, String url, Map<String, String> postData, Properties headers, int requestType) {
        return getURLData(httpClient, url, postData, null, headers, requestType);
    }

    public String getURLData(CloseableHttpClient httpClient, String url, Map<String, String> postData, String jsonRequest, Properties headers, int requestType) {
        HttpResponse response = connectURL(httpClient, url, postData, jsonRequest, headers, requestType);

        return getStringFromResponse(response);
    }

    /**
     * Reads the whole entity as a string only for statuses 200 to 399. A parse or read failure
     * gives null, and a missing entity gives an empty string, because EntityUtils rejects null
     * with IllegalArgumentException. For any other status, the entity is drained so the connection
     * can be reused, and null is returned.
     */
    public String getStringFromResponse(HttpResponse response) {
        if (isValidResponse(response)) {
            try {
                return EntityUtils.toString(response.getEntity());
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalArgumentException e) {
                return "";
            }
        }
        if (response != null) {
            EntityUtils.consumeQuietly(response.getEntity());
        }
        return null;
    }

    /**
     * Opens a new HTTPConnection for the URL on every call and uses URL.getFile as the path plus
     * query. postData becomes one flat JSON object sent as the body for POST and PUT only; GET and
     * DELETE send none. A null source or an unknown request type returns null.
     */
    public HTTPResponse connectURL(String source, Map<String, String> postData, Properties headers, int requestType) throws Exception {
        HTTPResponse response = null;
        HTTPConnection connection = null;
        JSONObject postJsonData = null;
        if (postData != null && postData.size() > 0) {
            postJsonData = new JSONObject();
            for (String key : postData.keySet()) {
                postJsonData.put(key, postData.get(key));
            }
        }

        if (source != null) {
            URL sourceURL = new URL(source);
            connection = new HTTPConnection(sourceURL);
            // The JSON text is encoded with the platform default charset, and an empty array is
            // sent when there are no parameters.
            byte[] postBytes = postJsonData != null ? postJsonData.toString().getBytes() : new byte[0];
            if (requestType == GET) {
                response = connection.Get(sourceURL.getFile(), (NVPair[]) null, getNVPairArray(headers));
            } else if (requestType == POST) {
                response = connection.Post(sourceURL.getFile(), postBytes, getNVPairArray(headers));
            } else if (requestType == PUT) {
                response = connection.Put(sourceURL.getFile(), postBytes, getNVPairArray(headers));
            } else if (requestType == DELETE) {
                response = connection.Delete(sourceURL.getFile(), getNVPairArray(headers));
            }
        }
        return response;
    }

    /**
     * Returns the body as text for statuses 200 to 399, otherwise null; every exception is printed
     * and also ends with null, and the stream is closed in finally.
     */
    public String getURLData(String source, Map<String, String> postData, Properties headers, int requestType) {

        String dataString = null;
        HTTPResponse response = null;
        InputStream in = null;

        try {
            response = connectURL(source, postData, headers, requestType);
            if (response != null) {
                int httpstatus = response.getStatusCode();

                if (httpstatus >= 200 && httpstatus < 400) {

                    in = response.getInputStream();

                    try {
                        if (in != null) {
                            LOGGER.log(Level.INFO, "Reading the stream of the url ...");
                            int loopCounter = 0;
                            // While nothing is buffered and there is no positive Content-Length,
                            // waits 10 seconds a round for up to 6 rounds, at most about 60
                            // seconds; an interrupt ends the wait early and reading still follows.
                            while ((in.available() < 1) && (loopCounter < 6)) {
                                if ((response.getHeader("Content-Length") != null)
                                        && (response.getHeaderAsInt("Content-Length") > 0)) {
                                    break;
                                } else {
                                    loopCounter++;
                                    Thread.sleep(10000);
                                    continue;
                                }

                            }
                        }
                    } catch (InterruptedException iex) {
                        LOGGER.log(Level.INFO, "The Patch Download thread in sleep exception : {0}", iex.getMessage());
                    }

                    // All three reading branches call the same reader, which blocks until end of
                    // stream whatever available reported. With no stream, a positive
                    // Content-Length still reaches getURLData(in); its failure is logged there and
                    // gives null.
                    if ((in != null) && (in.available() > 0)) {
                        dataString = getURLData(in);

                    } else if ((response.getHeader("Content-Length") != null)
                            && (response.getHeaderAsInt("Content-Length") > 0)) {
                        dataString = getURLData(in);
                    } else if (in != null) {
                        dataString = getURLData(in);
                    } else {
                        LOGGER.log(Level.INFO, "The in stream is empty for the url {0}", source);
                        dataString = null;
                    }

                } else {
                    LOGGER.log(Level.INFO, "Status code : {0}", httpstatus);
                    dataString = null;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ModuleException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return dataString;
    }

    /**
     * Reads the rest of the stream with IOUtils.toString in the platform default charset; any
     * failure is logged and returns null instead of throwing.
     */
    private String getURLData(InputStream in) throws IOException, FileNotFoundException, Exception {

        String dataString = null;
        try {
            dataString = IOUtils.toString(in);
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "Error occurred while getting data from input stream  {0}", ex);
        }

        return dataString;
    }

    private NVPair[] getNVPairArray(Properties headers) {
        NVPair NVPairs[] = new NVPair[headers != null ? headers.size() + 2 : 2];
        int index = 0;

        if (headers != null && headers.size() > 0) {
            // put all the user provided headers
            for (Object key : headers.keySet()) {
                NVPair pair = new NVPair((String) key, headers.getProperty((String) key));
                NVPairs[index++] = pair;
            }
        }

        NVPair clearCache = new NVPair("Cache-Control", "no-cache");
        NVPair acceptHeader = new NVPair("Accept", "*/*");
        NVPairs[index++] = clearCache;
        NVPairs[index++] = acceptHeader;
        return NVPairs;
    }

    /**
     * True only for a non-null response with status 200 to 399, so redirects count as valid while
     * 4xx and 5xx do not.
     */
    public static boolean isValidResponse(HttpResponse response) {
        return response != null && response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 400;
    }
}
