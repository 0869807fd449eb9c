package com.talmetec.voxo.model.all_replies_model;

/** A reply carries the same fields as a comment. */
public class Result extends com.talmetec.voxo.model.all_comments_model.Result {
}
