/*
 * Declares an empty Result class; any object mapped into it keeps no data.
 */
package com.talmetec.voxo.model.hide_post_model;

public class Result {
}
