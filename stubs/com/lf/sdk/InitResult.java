/*
 * Stand-in for the channel SDK (sign-in and billing): the init result type of its listener.
 */
package com.lf.sdk;

public class InitResult {
}
