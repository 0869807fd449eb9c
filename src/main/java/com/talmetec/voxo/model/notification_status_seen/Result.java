/*
 * Declares an empty Result class with no fields, so it carries no data.
 */
package com.talmetec.voxo.model.notification_status_seen;

public class Result {
}
