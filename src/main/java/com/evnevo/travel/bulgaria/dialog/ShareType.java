package com.evnevo.travel.bulgaria.dialog;

/**
 * Type de partage
 *
 */
public enum ShareType {

    /**
     * Ordinals follow declaration order: SMS 0, MMS 1, EMAIL 2.
     */
    SMS, MMS, EMAIL;

}
