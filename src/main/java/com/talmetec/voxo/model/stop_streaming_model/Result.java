/*
 * Declares an empty Result class; an instance of it holds no data.
 */
package com.talmetec.voxo.model.stop_streaming_model;

public class Result {
}
