/*
 * Mutable holder for a biometric prompt's texts, each defaulting to empty.
 */
package com.weldalia.authentication.internal.biometric.domain.model

class BiometricInfoModel {
    var title: String = ""
    var subTitle: String = ""
    var description: String = ""
    var negativeButtonText: String = ""
}
