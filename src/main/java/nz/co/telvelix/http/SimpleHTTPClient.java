/*
 * Sends GET and POST requests through one Apache HttpClient per instance and returns the response
 * body as a stream or a string. Every request carries a fixed User-Agent, all headers added so
 * far, and one shared cookie store, so cookies from earlier responses go out with later requests.
 * URIParameterBuilder assembles the target URI from a host, path pieces and query pairs, and
 * records which kind of body, form or raw string, to send. grabPageHTML builds that body, picks
 * GET or POST, and reads the reply into a single string.
 */
package nz.co.telvelix.http;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class SimpleHTTPClient {

  /**
   * HTTP_GET and HTTP_POST are verb codes for grabPageHTML, while the ENTITY_ values are body
   * kinds recorded by the builder; HTTP_POST and ENTITY_STRING share the value 1 but are only
   * compared in separate switches.
   */
  public static final int HTTP_GET = 0;
  public static final int HTTP_POST = 1;
  public static final int ENTITY_STRING = 1;
  public static final int ENTITY_FORM = 2;
  /**
   * Headers only accumulate and are never removed, so each one is sent on every later request of
   * this instance.
   */
  private List<Header> headers = new ArrayList<Header>();
  private HttpContext localContext = new BasicHttpContext();
  /**
   * Attached to localContext before each execute, so cookies set by one response are replayed on
   * later requests.
   */
  private CookieStore cookieStore = new BasicCookieStore();
  HttpClient httpclient = new DefaultHttpClient();
  // Agent - is a string that is sent to a web site in order to identify
  // yourself and to negotiate the content to be sent back.
  private static final String user_agent = "Mozilla/5.0 (X11; Linux i686) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1312.69 Safari/537.17";

  public SimpleHTTPClient() {
    super();
    // Allow redirects that lead back to an already visited location
    httpclient.getParams().setParameter("http.protocol.allow-circular-redirects", true);  
  }

  public void addHeader(final String name, final String value) {
    Header h = new Header();
    h.setName(name);
    h.setValue(value);
    headers.add(h);
  }

  /**
   * Returns the unread body stream of a GET, which the caller must consume and close; a null url
   * or one that fails URI parsing gives null, the latter after logging.
   */
  public InputStream grabRawStream(final String url) throws IllegalStateException, IOException {
    if (url != null) {
      try {
        return doHTTPGet(new URI(url)).getEntity().getContent();
      } catch (URISyntaxException ex) {
        Logger.getLogger(SimpleHTTPClient.class.getName()).log(Level.SEVERE, "", ex);
      }
    }
    return null;
  }

  /**
   * Synchronized because the client, context and header list are shared by all calls. The entity
   * is built before any request, so a POST without one fails with IllegalArgumentException before
   * touching the network; if both addFormEntity and setStringEntity were called, the later call's
   * kind wins.
   */
  public synchronized String grabPageHTML(final int verb, URIParameterBuilder builder) throws IOException, URISyntaxException {
    AbstractHttpEntity entity = null;
    HttpResponse response;
    URI uri = builder.buildURI();

    switch (builder.getEntityType()) {
      case ENTITY_FORM:
        entity = builder.buildFormEntity();
        break;
      case ENTITY_STRING:
        entity = builder.buildStringEntity();    
        break;
      default:
        break;
    }

    // Any verb other than HTTP_POST is sent as a GET, and a GET ignores whatever entity was built.
    switch (verb) {
      case HTTP_GET:
        response = doHTTPGet(uri);
        break;
      case HTTP_POST:
        if (entity == null) {
          throw new IllegalArgumentException("Entity must be non NULL when doing a POST");
        }
        response = doHTTPPost(uri, entity);
        break;
      default:
        response = doHTTPGet(uri);
    }

    final HttpEntity responseEntity;
    final InputStream is;
    final DataInputStream in;
    final BufferedReader br;
    responseEntity = response.getEntity();
    is = responseEntity.getContent();
    in = new DataInputStream(is);
    // InputStreamReader without a charset decodes with the platform default encoding.
    br = new BufferedReader(new InputStreamReader(in));
    String strLine;
    StringBuilder strBuffer = new StringBuilder();
    // readLine drops line terminators and nothing is put back, so a body of "a\nb" comes back as
    // "ab".
    while ((strLine = br.readLine()) != null) {
      strBuffer.append(strLine);
    }
    final String out = strBuffer.toString();
    // Closing the reader also closes the streams it wraps; the later closes just repeat that.
    br.close();
    in.close();
    is.close();
    return out;
  }

  private HttpResponse doHTTPGet(URI uri) throws ClientProtocolException, IOException {
    HttpGet httpRequest = new HttpGet(uri);
    // You may want to override the user_agent to something that matches your request (e.g. when
    // hitting an android service).
    httpRequest.setHeader("User-Agent", user_agent);
    for (Header header: headers) {
      httpRequest.addHeader(header.getName(), header.getValue());
    }
    // Attach the shared cookie store
    localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);   
    return httpclient.execute(httpRequest, localContext);
  }

  private HttpResponse doHTTPPost(URI uri, AbstractHttpEntity entity) throws ClientProtocolException, IOException {
    HttpPost httpRequest = new HttpPost(uri);
    httpRequest.addHeader("User-Agent", user_agent);
    for (Header header: headers) {
      httpRequest.addHeader(header.getName(), header.getValue());
    }
    if (entity != null) {  
      httpRequest.setEntity(entity);
    }
    localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    return httpclient.execute(httpRequest, localContext);
  }

  /**
   * Only expired pooled connections are closed; the client stays usable afterwards.
   */
  public void close() {
    httpclient.getConnectionManager().closeExpiredConnections();
  }

  public static class Header {
    String name;
    String value;

    public String getName() {
      return name;
    }

    public void setName(final String name) {
      this.name = name;
    }

    public String getValue() {
      return value;
    }

    public void setValue(final String value) {
      this.value = value;
    }
  }

  public static class URIParameterBuilder {
    private List<NameValuePair> parameterNameValuePairs;
    private List<NameValuePair> entityNameValuePairs;
    private String host;
    private String stringEntity;
    private int entityType;

    public URIParameterBuilder() {
      super();
      parameterNameValuePairs = new ArrayList<NameValuePair>();
      entityNameValuePairs = new ArrayList<NameValuePair>();
    }

    public URIParameterBuilder setParameter(String name, String value) {
      parameterNameValuePairs.add(new BasicNameValuePair(name, value));
      return this;
    }

    public URIParameterBuilder setHost(String serviceEndPoint) {
      host = serviceEndPoint;
      return this;
    }

    public URI buildURI() throws URISyntaxException {
      StringBuilder sb = new StringBuilder();
      boolean isFirst = true;
      sb.append(host);
      for (NameValuePair p: parameterNameValuePairs) {
        if (isFirst) {
          sb.append("?").append(p.getName()).append("=").append(p.getValue());
          isFirst = false;
        } else {
          sb.append("&").append(p.getName()).append("=").append(p.getValue());
        }
      }
      return new URI(sb.toString());
    }

    public UrlEncodedFormEntity buildFormEntity() throws UnsupportedEncodingException {
      return new UrlEncodedFormEntity(entityNameValuePairs);
    }

    /**
     * Switches the body kind to a form, whose pairs UrlEncodedFormEntity encodes when
     * buildFormEntity runs.
     */
    public URIParameterBuilder addFormEntity(String name, String value) {
      entityType = ENTITY_FORM;
      entityNameValuePairs.add(new BasicNameValuePair(name, value));
      return this;
    }

    public URIParameterBuilder appendPath(String path) {
      host = new StringBuilder(String.valueOf(host)).append("/").append(path).toString();
      return this;
    }

    /**
     * Returns void, so unlike the other setters it cannot be chained.
     */
    public void setStringEntity(String content) {
      entityType = ENTITY_STRING;
      this.stringEntity = content;
    }

    public StringEntity buildStringEntity() throws UnsupportedEncodingException {
      return new StringEntity(stringEntity);
    }

    /**
     * Private, yet readable by the enclosing class, which is how grabPageHTML picks the body kind.
     */
    private int getEntityType() {
      return entityType;
    }
  }
}
