package com.torvalix.universalgenerator

/** The parts of an analysed IMEI, with the verdict message and its colour. */
data class ImeiParts(val typeAllocationCode: String, val bodyIdentifier: String, val mobileEquipmentTypeCode: String,
                     val finalAssemblyTypeCode: String, val serialNumber: String, val checkDigit: String,
                     val luhnDigit: String, val validity: String, val color: String)

/** One row of the analyser: a name and its value, or no value. */
data class NamedValue(val name: String?, val value: String?)
