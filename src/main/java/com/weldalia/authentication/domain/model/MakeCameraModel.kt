/*
 * Immutable camera request: language, skip-camera flag and prompt text.
 */
package com.weldalia.authentication.domain.model

class MakeCameraModel(
    val language: String,
    val isIgnoreCamera: Boolean,
    val promptMessage: String
)
