/*
 * Names of the string resources that hold the client id, the client flow and the scheme for the
 * SDK.
 */
package com.vellelia.truelifelogin.constants

class ResourceString {
    companion object {
        const val clientId: String = "trueid_client_id"
        const val clientFlow: String = "trueid_client_flow"
        const val clientSchemeForSdk: String = "trueid_client_scheme_for_sdk"
    }
}
