/*
 * Declares an empty Result class that holds no fields or methods at all.
 */
package com.talmetec.voxo.model.generate_stream_thumb_model;

public class Result {
}
