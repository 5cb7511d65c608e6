/*
 * Prepares the shared pieces an Apache HttpClient needs to talk to one site: a scheme registry
 * mapping http and https to the given ports, protocol parameters, a thread-safe connection
 * manager, and a context that holds the site's credentials. Each createClient call wraps the same
 * connection manager and parameters in a new client, so all clients share one pool. The
 * credentials live only in the context, not in any client, so requests must be executed with
 * getHttpContext() for authentication challenges to be answered.
 */
package com.ixneren.common.android.http;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpClientProvider {

	private ClientConnectionManager connectionManager;
	private HttpParams params;
	private HttpContext httpContext;

	/**
	 * The user name and password answer the site's authentication challenges.
	 */
	public HttpClientProvider(String httpSite, int httpPort, int httpsPort, String userName,
			String password) {
		SchemeRegistry schemeRegistry = new SchemeRegistry();

		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), httpPort));
		schemeRegistry.register(new Scheme("https", new SecureSocketFactory(),
				httpsPort));

		params = new BasicHttpParams();
		// Caps the pool at one connection in total and one per route, so clients sharing this
		// manager wait for each other rather than opening parallel connections.
		params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 1);
		params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE,
				new ConnPerRouteBean(1));
		// Turns off Expect: 100-continue, so request bodies are sent at once instead of after an
		// interim reply from the server.
		params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf8");

	
		CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		// A port of -1 in AuthScope matches any port, so the same credentials answer challenges on
		// both the http and the https port of this host.
		credentialsProvider.setCredentials(new AuthScope(httpSite, -1),
				new UsernamePasswordCredentials(userName, password));

		connectionManager = new ThreadSafeClientConnManager(params,
				schemeRegistry);

		this.httpContext = new BasicHttpContext();
		httpContext.setAttribute(ClientContext.CREDS_PROVIDER, credentialsProvider);
	}
	

	public HttpContext getHttpContext() {
		return httpContext;
	}
	
	public HttpClient createClient(){
		// Each returned client shares connectionManager and its one-connection limit and has no
		// credentials of its own.
		return new DefaultHttpClient(connectionManager, this.params); 
	}

}
