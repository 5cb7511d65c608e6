/*
 * Supplies TLS sockets to HttpClient for the https scheme, both for direct connections and for
 * layering TLS over an already open socket. One TLS SSLContext is created on first use and reused
 * for every socket. Each socket it returns is checked with the strict host name verifier, so a
 * certificate that does not match the requested host surfaces as an IOException from the connect
 * or layering call.
 */
package com.ixneren.common.android.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SecureSocketFactory implements LayeredSocketFactory,
		SocketFactory {

	private SSLContext sslContext = null;

	/**
	 * Any failure to get or initialise the context is rethrown as an IOException carrying only the
	 * message, so the socket methods only ever throw IOException.
	 */
	private static SSLContext createSslContext() throws IOException {

		SSLContext context;
		try {
			context = SSLContext.getInstance("TLS");
			// null trust managers select the platform's default certificate validation
			context.init(null, null, null);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}

		return context;
	}
	
	private SSLContext getSslContext() throws IOException{
		// Built on the first socket request; later calls return the same context.
		if(sslContext == null){
			sslContext = createSslContext();
		}
		return sslContext;
	}

	@Override
	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A socket already made by createSocket() may be passed in; otherwise a fresh unconnected
		// one is made, and the cast relies on it being an SSLSocket.
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0)
				localPort = 0; // indicates "any"

			// For example, a local address with localPort -1 binds to that address on any free
			// port.
			InetSocketAddress localSocketAddress = new InetSocketAddress(localAddress,
					localPort);
			sslsock.bind(localSocketAddress);
		}

		// Per Socket.connect, a connection timeout of 0 waits without limit; the read timeout set
		// next applies to the connected socket.
		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		// The certificate must name the host asked for.
		SSLSocketFactory.STRICT_HOSTNAME_VERIFIER.verify(host, sslsock);
		return sslsock;
	}

	@Override
	public boolean isSecure(Socket socket) {
		// Every socket from this factory is TLS, so all are reported secure without looking at the
		// socket.
		return true;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		SSLSocket sslsock = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host,
				port, autoClose);
		SSLSocketFactory.STRICT_HOSTNAME_VERIFIER.verify(host, sslsock);
		return sslsock;
	}

	@Override
	public boolean equals(Object other) {
		// Instances differ only in their lazily built context, so equality is by exact class
		// alone, and hashCode follows the same rule.
		return other != null && other.getClass().equals(SecureSocketFactory.class);
	}

	@Override
	public int hashCode() {
		return SecureSocketFactory.class.hashCode();
	}
}
