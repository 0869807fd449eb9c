/*
 * Declares an empty Result class; an instance of it holds no data.
 */
package com.talmetec.voxo.model.like_post_model;

public class Result {
}
