/*
 * Holds one customer record as an immutable value: identity, business and contact details,
 * ownership, order totals, audit fields, Int-coded flags and status, and nested lists. Only the
 * classification list has a concrete element type; the other lists and the last-order and sign
 * fields are typed Any.
 */
package com.norvovel.berp.bean

import java.util.ArrayList

/**
 * As a data class, equals, hashCode, toString and copy use all 41 constructor properties, lists
 * included. Amounts such as deposit and orderTotalPrice are Strings and must be parsed before any
 * arithmetic.
 */
data class CustomerBean(
    val businessAddress: String,
    val businessName: String,
    val categoryId: String,
    val categoryName: String,
    val createTime: String,
    val createUserId: String,
    val createUserName: String,
    val customerName: String,
    val customerType: Int,
    val deleted: Int,
    val deposit: String,
    val hideCustomer: Int,
    val hideMobile: Int,
    val hideService: Int,
    val id: String,
    val lastOrderTime: Any,
    val lastUpdateTime: String,
    val lastUpdateUserId: String,
    val lastUpdateUserName: String,
    val levelId: String,
    val levelName: String,
    val manufacturerId: String,
    val mobile: String,
    val orderTotalCount: Int,
    val orderTotalPrice: String,
    val businessId: String,
    val otherContactInformation: String,
    val ownerUserId: String,
    val ownerUserMobile: String,
    val ownerUserName: String,
    val remark: String,
    val signCreateUserId: Any,
    val signCreateUserName: Any,
    val signExplain: Any,
    val signTime: Any,
    val status: Int,
    val tcustomerAgreementList: ArrayList<Any>,
    val tcustomerOtherContactsList: ArrayList<Any>,
    val tcustomerReceivingList: ArrayList<Any>,
    val tcustomerServiceRecordList: ArrayList<Any>,
    val customerClassificationVOList: ArrayList<CustomerClassificationVO>
)
