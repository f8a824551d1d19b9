// Stand-in for android.net.http.AndroidHttpClient, removed from the Android SDK in API 23: an
// HttpClient with the given user agent that does not follow redirects unless its params say so.
// It hands each request on to Apache HttpClient 4.5, which takes the proxy from the JVM's system
// properties (http.proxyHost, http.proxyPort). Only http URLs, those of the callers: Apache's TLS
// socket factory does not load in Robolectric's sandbox, where the android-all jar brings older
// copies of some org.apache.http.conn.ssl classes.
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.params.HttpClientParamConfig;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends CloseableHttpClient {
    private final CloseableHttpClient delegate;
    private final HttpParams params = new BasicHttpParams();

    private AndroidHttpClient(String userAgent) {
        HttpClientParams.setRedirecting(params, false);
        // Only http is registered, so an https request fails for want of a scheme, unlike the
        // class stood in for, which also handles https.
        delegate = HttpClientBuilder.create()
                .useSystemProperties()
                .setUserAgent(userAgent)
                .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .build()))
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    @Override
    public HttpParams getParams() {
        return params;
    }

    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException, ClientProtocolException {
        HttpClientContext clientContext = HttpClientContext.adapt(context != null ? context : new BasicHttpContext());
        clientContext.setRequestConfig(HttpClientParamConfig.getRequestConfig(params));
        return delegate.execute(target, request, clientContext);
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }

    // Declares no IOException, like the class it stands in for.
    @Override
    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}
