/*
 * Declares an empty Result class with no fields, so it carries no data.
 */
package com.talmetec.voxo.model.update_password_model;

public class Result {
}
