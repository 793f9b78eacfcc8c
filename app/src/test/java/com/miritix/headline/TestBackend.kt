package com.miritix.headline

import com.miritix.headline.server.BackendServer
import java.util.UUID

/**
 * One backend replacement for the whole test JVM, on a free port of 127.0.0.1, with a fresh key
 * given to both the server and the app (through the settings JNIKey and UrlConfig read).
 */
object TestBackend {
    val key: String
    val baseUrl: String
    /** The server started here (null when headline.baseUrl points elsewhere). */
    var server: BackendServer? = null

    init {
        // An external headline.baseUrl is used as it is. headline.key must then be set too, or
        // init fails on the null key.
        if (System.getProperty("headline.baseUrl") == null) {
            // A dashless UUID has 32 hex characters; the first 16 make the key.
            val newKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16)
            // Port 0 lets the system pick a free port.
            server = BackendServer.start(0, newKey)
            System.setProperty("headline.key", newKey)
            System.setProperty("headline.umKey", "test-um-key")
            System.setProperty("headline.baseUrl", server!!.baseUrl())
        }
        key = System.getProperty("headline.key")
        baseUrl = System.getProperty("headline.baseUrl")
    }
}
