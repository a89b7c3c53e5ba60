/*
 * Defines the four origins a call can come from.
 */
package com.tech.golosomenyalka.activity;

/**
 * Where a call was started from; ParamsHelper picks the channel code by it.
 */
public enum CallFromType {
    USUAL, BANNER_CLICK, QUICK_ANSWER, CONTACTS
}
