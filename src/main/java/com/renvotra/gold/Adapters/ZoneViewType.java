/*
 * Selects which subset of zones an adapter shows: open, closed, all, or bypassed.
 */
package com.renvotra.gold.Adapters;

enum ZoneViewType {
    OPEN,
    CLOSED,
    ALL,
    BYPASSED
}
