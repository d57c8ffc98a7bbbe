/*
 * Pairs a result string with an optional ConfigsModel Scanner text set.
 */
package com.weldalia.authentication.domain.model

class OpenDialogModel(
    val resultData: String,
    val scanner: ConfigsModel.ScannerGroup.Scanner?
)
