/*
 * OdnoklassnikiHelper reports cancelled logins, missing tokens and failed syncs through error().
 */
package com.gallanex.social.common;

/**
 * Outcome of a social login or friends request.
 */
public interface IRequestListener {
    void success();

    void error();
}
