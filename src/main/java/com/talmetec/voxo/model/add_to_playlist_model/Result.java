/*
 * Declares an empty Result class with no fields, so it carries no response data.
 */
package com.talmetec.voxo.model.add_to_playlist_model;

public class Result {
}
