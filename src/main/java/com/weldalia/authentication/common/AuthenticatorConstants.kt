/*
 * Top-level string constants for the account authenticator. They cover auth token type names with
 * their display labels, argument and error keys, and account type identifiers.
 */
package com.weldalia.authentication.common

const val AUTH_TAG = "(AuthModule)"
const val AUTH_TOKEN_TYPE_READ_ONLY = "Read only"
const val AUTH_TOKEN_TYPE_READ_ONLY_LABEL = "Read only access to True id account"
const val AUTH_TOKEN_TYPE_FULL_ACCESS = "Full access"
const val AUTH_TOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to True id account"

const val ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE"

const val ARG_AUTH_TYPE = "AUTH_TYPE"

const val ARG_ACCOUNT_NAME = "ACCOUNT_NAME"

const val ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT"

const val KEY_ERROR_MESSAGE = "ERR_MSG"

const val PARAM_USER_PASS = "USER_PASS"

const val TRUEID_ACCOUNT_TYPE = "com.vellelia.trueidapp"

/**
 * Shares the TRUEID_ACCOUNT_TYPE prefix but is a different string, so it names a separate account
 * type.
 */
const val AUTHENTICATOR_ACCOUNT_TYPE = "com.vellelia.trueidapp.silentlogin"

const val KEY_REMOTE_CONFIG_AAA_SIGNIN_URL = "aaa_signin_flow"
