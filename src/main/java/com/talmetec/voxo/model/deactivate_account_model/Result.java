/*
 * Declares an empty Result class with no fields, so it carries no data.
 */
package com.talmetec.voxo.model.deactivate_account_model;

public class Result {
}
