package com.weldalia.authentication.common

object AuthConfig {
    /**
     * Global mutable switch; a change affects every reader in the process.
     */
    var isDebugging = false

    /**
     * Address the connectivity check connects to before a web page is opened.
     */
    var connectionCheckHost = "8.8.8.8"
    var connectionCheckPort = 53
}
