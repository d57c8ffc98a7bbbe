/*
 * Selects the target stage; value holds each stage's lowercase name string.
 */
package com.weldalia.authentication.common

enum class AuthEnvironment(val value : String){
    ALPHA ("alpha"),
    STAGING ("staging"),
    PRODUCTION ("production")
}
