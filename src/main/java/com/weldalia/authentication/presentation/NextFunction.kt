/*
 * Next steps a web page can request; MappingWebViewActivity acts only on the three MAPPING values.
 */
package com.weldalia.authentication.presentation

enum class NextFunction {
    EXCHANGE_AUTH,
    EXCHANGE_CODE,
    MAPPING_SUCCESS,
    MAPPING_ALREADY,
    MAPPING_FAIL
}
