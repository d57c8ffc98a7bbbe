/*
 * Wraps another SSLSocketFactory so that no socket it creates can negotiate SSLv3. Each
 * createSocket overload calls the same overload on the delegate and passes the new socket through
 * noSSLv3. The cipher-suite getters return the delegate's lists unchanged.
 */
package com.vellelia.truelifelogin.httpclient

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Hands every call on to the given factory and takes SSLv3 out of the protocols each new socket
 * may use.
 */
class NoSSLv3SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * This overload layers TLS over an already connected socket s. autoClose is passed on, so when
     * it is true, closing the result also closes s.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        noSSLv3(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket =
        noSSLv3(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        noSSLv3(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket =
        noSSLv3(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        noSSLv3(delegate.createSocket(address, port, localAddress, localPort))

    /**
     * Only an SSLSocket has protocols to filter; any other socket comes back untouched. The filter
     * keeps the remaining protocols in their order, so [SSLv3, TLSv1.2] becomes [TLSv1.2], and a
     * socket that offered only SSLv3 is left with an empty list.
     */
    private fun noSSLv3(socket: Socket): Socket {
        if (socket is SSLSocket) {
            socket.enabledProtocols = socket.enabledProtocols.filter { it != "SSLv3" }.toTypedArray()
        }
        return socket
    }
}
