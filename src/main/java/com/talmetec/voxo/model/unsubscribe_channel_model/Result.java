/*
 * Declares an empty Result class with no fields or methods at all.
 */
package com.talmetec.voxo.model.unsubscribe_channel_model;

public class Result {
}
