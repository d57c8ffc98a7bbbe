package com.weldalia.authentication.common

object AuthConfig {
    /**
     * Global mutable switch; a change affects every reader in the process.
     */
    var isDebugging = false
}
