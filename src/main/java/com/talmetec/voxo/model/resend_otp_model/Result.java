/*
 * Declares an empty Result class; any object mapped into it keeps nothing.
 */
package com.talmetec.voxo.model.resend_otp_model;

public class Result {
}
