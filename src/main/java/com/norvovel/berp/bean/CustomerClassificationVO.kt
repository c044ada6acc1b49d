/*
 * Immutable value pairing a classification id with its display name.
 */
package com.norvovel.berp.bean

data class CustomerClassificationVO(
    val classificationId: String,
    val classificationName: String
)
