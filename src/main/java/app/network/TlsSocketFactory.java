/*
 * Socket factory that forwards each call to the factory of a default TLS context and limits each
 * resulting SSL socket to TLSv1.2. Every createSocket overload passes its delegate's result
 * through enableTls12, while cipher-suite queries pass through unchanged. Building it can throw if
 * the platform has no TLS provider or the context fails to initialize.
 */
package app.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
  public final SSLSocketFactory delegate;

  public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
    SSLContext context = SSLContext.getInstance("TLS");
    // Null arguments select the default key managers, trust managers and random source.
    context.init(null, null, null);
    this.delegate = context.getSocketFactory();
  }

  public static Socket enableTls12(Socket socket) {
    // Non-SSL sockets come back as they are; if the platform does not support TLSv1.2,
    // setEnabledProtocols throws IllegalArgumentException.
    if (socket instanceof SSLSocket) {
      ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
    }

    return socket;
  }

  @Override
  public final String[] getDefaultCipherSuites() {
    return this.delegate.getDefaultCipherSuites();
  }

  @Override
  public final String[] getSupportedCipherSuites() {
    return this.delegate.getSupportedCipherSuites();
  }

  @Override
  public final Socket createSocket() throws IOException {
    // The socket is still unconnected, so the protocol limit is in place before any handshake.
    return enableTls12(this.delegate.createSocket());
  }

  @Override
  public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    // Layers TLS over an existing socket; autoClose decides whether closing the new socket also
    // closes the one underneath.
    return enableTls12(this.delegate.createSocket(socket, host, port, autoClose));
  }

  @Override
  public final Socket createSocket(String host, int port) throws IOException {
    return enableTls12(this.delegate.createSocket(host, port));
  }

  @Override
  public final Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
    return enableTls12(this.delegate.createSocket(host, port, localAddress, localPort));
  }

  @Override
  public final Socket createSocket(InetAddress address, int port) throws IOException {
    return enableTls12(this.delegate.createSocket(address, port));
  }

  @Override
  public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    return enableTls12(this.delegate.createSocket(address, port, localAddress, localPort));
  }
}
