/*
 * Three states, VALID, INVALID and UNKNOWN, for classifying a panel serial number input.
 */
package com.renvotra.gold.Models

enum class PanelSNInputStatus {
    VALID,INVALID,UNKNOWN
}
