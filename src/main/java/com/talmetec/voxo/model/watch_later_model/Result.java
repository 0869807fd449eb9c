/*
 * Declares an empty Result class; an instance of it holds no data.
 */
package com.talmetec.voxo.model.watch_later_model;

public class Result {
}
