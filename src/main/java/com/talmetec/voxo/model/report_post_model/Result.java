/*
 * Declares an empty Result class with no fields or methods at all.
 */
package com.talmetec.voxo.model.report_post_model;

public class Result {
}
