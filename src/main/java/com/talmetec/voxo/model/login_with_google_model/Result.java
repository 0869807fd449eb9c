package com.talmetec.voxo.model.login_with_google_model;

/** The same user record as an e-mail log-in answers with. */
public class Result extends com.talmetec.voxo.model.login_with_email_model.Result {
}
