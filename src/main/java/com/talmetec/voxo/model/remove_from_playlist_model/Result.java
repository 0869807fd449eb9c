/*
 * Declares an empty Result class; an instance of it holds no data.
 */
package com.talmetec.voxo.model.remove_from_playlist_model;

public class Result {
}
