/*
 * Declares an empty Result class; an instance of it holds no fields and no behavior.
 */
package com.talmetec.voxo.model.contact_us_model;

public class Result {
}
