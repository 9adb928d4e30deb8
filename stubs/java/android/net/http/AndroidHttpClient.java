/*
 * Stand-in for Android's legacy android.net.http.AndroidHttpClient, absent from the android-all
 * jar that runs the app here: it hands on to Apache httpclient 4.x, which follows the JVM's proxy
 * settings.
 */
package android.net.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends SystemDefaultHttpClient {

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }

    /**
     * Plain http only: android-all carries an older org.apache.http.conn.ssl that the system
     * default https scheme can't use.
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        return new PoolingClientConnectionManager(schemes);
    }

    public void close() {
        getConnectionManager().shutdown();
    }
}
