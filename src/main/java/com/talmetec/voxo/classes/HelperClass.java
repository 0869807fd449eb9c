/*
 * Keeps all persisted app state in one private SharedPreferences file, reached through typed
 * getters and setters over fixed key constants. The keys are grouped into session, device
 * settings, draft upload and download state, so a log out or an upload reset can drop one group in
 * a single edit. Process-wide UI state lives in static fields: the one progress dialog, the latest
 * snackbar, and a map from image views to their latest requested url. Image loads run on a
 * three-thread pool and come back to the main thread through a Handler, where that map decides
 * whether the bitmap is still wanted. The remaining methods are conversions and device checks.
 */
package com.talmetec.voxo.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.LogInOptionsScreen;
import com.talmetec.voxo.model.introduction_model.IntroductionModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * App-wide helpers: the one SharedPreferences file that holds the session, upload and download
 * state, the progress loader, alerts, snackbars, image loading into views and small conversions.
 */
public class HelperClass {

    /**
     * Every accessor below goes through preferences(), so all values share this one file, opened
     * in MODE_PRIVATE.
     */
    private static final String PREFERENCES = "VoxoPreferences";
    /**
     * All 18 of these are repeated in SESSION_KEYS, which is what logOut and
     * logOutDueToUnauthorization remove. A new per-user key must be added there too, or it
     * outlives a log out.
     */
    private static final String USER_ID = "user_id", USER_NAME = "user_name", USER_EMAIL = "user_email",
            USER_IMAGE = "user_image", USER_MOBILE = "user_mobile_number", USER_DOB = "user_dob",
            DEFAULT_CHANNEL_ID = "user_default_channel_id", DIAL_CODE = "dial_country_code",
            REGISTERED = "registered", REGISTER_TYPE = "register_type", EMAIL_VERIFIED = "email_verified",
            USER_VERIFIED = "is_user_verified", LOGGED_IN_WITH = "logged_in_with", AUTH_TOKEN = "auth_token",
            DUMMY_USER_ID = "dummy_user_id", DUMMY_USER_EMAIL = "dummy_user_email",
            DUMMY_USER_PASSWORD = "dummy_user_password", USER_ADDRESS = "user_address";
    /**
     * These keys are in neither SESSION_KEYS nor UPLOAD_KEYS, so device settings such as the FCM
     * token, autoplay and the first-run flag survive both a log out and an upload reset.
     */
    private static final String FCM_TOKEN = "fcm_token", NEW_TOKEN = "is_new_token_available",
            COUNTRY_ISO = "country_iso_code", VERSION_NAME = "current_version_name",
            REMIND_UPDATE_ON = "remind_for_update_app_on", INTRO_DATA = "app_introduction_data",
            FIRST_TIME = "is_first_time", AUTOPLAY = "autoplay_status", PUSH_NOTIFICATION = "push_notification_status",
            DOUBLE_TAP_SEEK = "double_tap_seek_time", VIDEO_DELETED = "is_video_deleted";
    /**
     * The draft post and the progress flags of its upload. All 17 are listed in UPLOAD_KEYS and
     * are cleared together.
     */
    private static final String POST_TYPE = "post_type", POST_TITLE = "post_title",
            POST_DESCRIPTION = "post_description", POST_CATEGORY_ID = "post_category_id",
            POST_CHANNEL_ID = "post_channel_id", POST_LOCATION = "post_location", POST_LAT = "post_lat",
            POST_LNG = "post_lng", POST_HEIGHT = "post_height", POST_WIDTH = "post_width",
            FILE_PATH = "file_absolute_path", UPLOADED_VIDEO_ID = "uploaded_video_id",
            UPLOADING_POST = "is_uploading_post", UPLOADING_VIDEO_ONLY = "is_uploading_video_only",
            UPLOADING_VIDEO_STARTED = "is_uploading_video_started",
            UPLOADING_VIDEO_UPLOADING = "is_uploading_video_uploading",
            UPLOADING_VIDEO_COMPLETED = "is_uploading_video_completed";
    /**
     * Not in any key group. deleteIncompletedDownloadedVideoData removes the path and resets the
     * flag; the logo path is left as it is.
     */
    private static final String DOWNLOADED_VIDEO_PATH = "downloaded_video_path",
            APP_LOGO_PATH = "app_logo_path", DOWNLOADING_VIDEO = "is_downloading_video";

    /**
     * Keys of the signed-in user; a log out removes them and keeps the device settings.
     */
    private static final String[] SESSION_KEYS = {USER_ID, USER_NAME, USER_EMAIL, USER_IMAGE, USER_MOBILE,
            USER_DOB, DEFAULT_CHANNEL_ID, DIAL_CODE, REGISTERED, REGISTER_TYPE, EMAIL_VERIFIED, USER_VERIFIED,
            LOGGED_IN_WITH, AUTH_TOKEN, DUMMY_USER_ID, DUMMY_USER_EMAIL, DUMMY_USER_PASSWORD, USER_ADDRESS};
    /**
     * Removed in one edit by clearUploadingPostPrefrences, which wipes a draft without touching
     * the session.
     */
    private static final String[] UPLOAD_KEYS = {POST_TYPE, POST_TITLE, POST_DESCRIPTION, POST_CATEGORY_ID,
            POST_CHANNEL_ID, POST_LOCATION, POST_LAT, POST_LNG, POST_HEIGHT, POST_WIDTH, FILE_PATH,
            UPLOADED_VIDEO_ID, UPLOADING_POST, UPLOADING_VIDEO_ONLY, UPLOADING_VIDEO_STARTED,
            UPLOADING_VIDEO_UPLOADING, UPLOADING_VIDEO_COMPLETED};

    private static final String TAG = "HelperClass";
    /**
     * Bound to the main looper, so image results posted here can touch views safely.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most three images download at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService imageExecutor = Executors.newFixedThreadPool(3);
    /**
     * Last url asked for each view, so a recycled row keeps only the image of its latest bind.
     */
    private static final Map<ImageView, String> imageRequests =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * One dialog for the whole app. It keeps a reference to the activity it was built on until
     * hideLoader sets it back to null.
     */
    private static Dialog loader;

    /* ------------------------------ preferences ------------------------------ */

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    private static String getString(Context context, String key) {
        // A missing key yields "" rather than null, so callers such as setToken can call equals on
        // the result directly.
        return preferences(context).getString(key, "");
    }

    private static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    private static void remove(Context context, String[] keys) {
        // All removals are queued on one editor and committed with a single apply(), so a group of
        // keys disappears together.
        SharedPreferences.Editor editor = preferences(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static void setUserID(String id, Context c) { putString(c, USER_ID, id); }
    public static String getUserID(Context c) { return getString(c, USER_ID); }
    public static void setUsername(String name, Context c) { putString(c, USER_NAME, name); }
    public static String getUserName(Context c) { return getString(c, USER_NAME); }
    public static void setUserEmail(String email, Context c) { putString(c, USER_EMAIL, email); }
    public static String getUserEmail(Context c) { return getString(c, USER_EMAIL); }
    public static void setUserImage(String url, Context c) { putString(c, USER_IMAGE, url); }
    public static String getUserImage(Context c) { return getString(c, USER_IMAGE); }
    public static void setUserMobileNumber(String mobile, Context c) { putString(c, USER_MOBILE, mobile); }
    public static String getUserMobileNumber(Context c) { return getString(c, USER_MOBILE); }
    public static void setUserDob(String dob, Context c) { putString(c, USER_DOB, dob); }
    public static String getUserDob(Context c) { return getString(c, USER_DOB); }
    public static void setUserDefaultChannelId(String id, Context c) { putString(c, DEFAULT_CHANNEL_ID, id); }
    public static String getUserDefaultChannelId(Context c) { return getString(c, DEFAULT_CHANNEL_ID); }
    public static void setDialCountryCode(String dialCode, Context c) { putString(c, DIAL_CODE, dialCode); }
    public static String getCountryDialCode(Context c) { return getString(c, DIAL_CODE); }
    public static void setUserAddress(String country, Context c) { putString(c, USER_ADDRESS, country); }
    public static String getUserAddress(Context c) { return getString(c, USER_ADDRESS); }
    public static void setRegistered(int registered, Context c) { putInt(c, REGISTERED, registered); }
    /**
     * 0 when the flag has never been stored, as with the other int flags that default to 0.
     */
    public static int getRegistered(Context c) { return preferences(c).getInt(REGISTERED, 0); }
    public static void setRegisterType(int type, Context c) { putInt(c, REGISTER_TYPE, type); }
    public static void setEmailVerified(int verified, Context c) { putInt(c, EMAIL_VERIFIED, verified); }
    /**
     * getInt never returns null, so this Integer is always non-null.
     */
    public static Integer getEmailVerified(Context c) { return preferences(c).getInt(EMAIL_VERIFIED, 0); }
    public static void setIsUserVerified(int verified, Context c) { putInt(c, USER_VERIFIED, verified); }
    public static int getIsUserVerified(Context c) { return preferences(c).getInt(USER_VERIFIED, 0); }
    public static void setLoggedInWith(String type, Context c) { putString(c, LOGGED_IN_WITH, type); }
    public static String getLoggedInWith(Context c) { return getString(c, LOGGED_IN_WITH); }
    public static void setAuthToken(String token, Context c) { putString(c, AUTH_TOKEN, token); }
    public static String getAuthToken(Context c) { return getString(c, AUTH_TOKEN); }
    public static void setDummyUserID(String id, Context c) { putString(c, DUMMY_USER_ID, id); }
    public static void setDummyUserEmail(String email, Context c) { putString(c, DUMMY_USER_EMAIL, email); }
    public static String getDummyUserEmail(Context c) { return getString(c, DUMMY_USER_EMAIL); }
    public static void setDummyUserPassword(String password, Context c) { putString(c, DUMMY_USER_PASSWORD, password); }
    public static String getDummyUserPassword(Context c) { return getString(c, DUMMY_USER_PASSWORD); }

    /**
     * Stores the FCM token; a token that differs from the stored one is marked as new.
     */
    public static void setToken(String token, Context c) {
        // Compares against the stored token before overwriting it. The first token ever saved is
        // new, and saving the same token again sets the flag back to false.
        putBoolean(c, NEW_TOKEN, !getToken(c).equals(token));
        putString(c, FCM_TOKEN, token);
    }

    public static String getToken(Context c) { return getString(c, FCM_TOKEN); }
    public static boolean IsNewTokenAvailable(Context c) { return preferences(c).getBoolean(NEW_TOKEN, false); }
    public static void setCountryISOCode(String iso, Context c) { putString(c, COUNTRY_ISO, iso); }
    public static String getCountryISOCode(Context c) { return getString(c, COUNTRY_ISO); }
    public static void setLatestVersionName(String versionName, Context c) { putString(c, VERSION_NAME, versionName); }
    public static String getLatestVersionName(Context c) { return getString(c, VERSION_NAME); }
    public static void setRemindForUpdateAppOn(String date, Context c) { putString(c, REMIND_UPDATE_ON, date); }
    public static void setIsFirstTime(boolean firstTime, Context c) { putBoolean(c, FIRST_TIME, firstTime); }
    /** Marks the first-run walkthrough as done. */
    public static void setIsFirstTime(Context c) { setIsFirstTime(false, c); }
    /**
     * Defaults to true, so a fresh install counts as a first run until setIsFirstTime(c) is
     * called.
     */
    public static boolean getIsFirstTime(Context c) { return preferences(c).getBoolean(FIRST_TIME, true); }
    public static void setAutoplayStatus(int status, Context c) { putInt(c, AUTOPLAY, status); }
    /**
     * Autoplay and push notifications both default to 1 when never set.
     */
    public static int getAutoplayStatus(Context c) { return preferences(c).getInt(AUTOPLAY, 1); }
    public static void setPushNotificationStatus(int status, Context c) { putInt(c, PUSH_NOTIFICATION, status); }
    public static int getPushNotificationStatus(Context c) { return preferences(c).getInt(PUSH_NOTIFICATION, 1); }
    public static void setDoubleTapSeekTime(String seconds, Context c) { putString(c, DOUBLE_TAP_SEEK, seconds); }
    /**
     * Stored as text with "10" as the default; callers parse the seconds themselves.
     */
    public static String getDoubleTapSeekTime(Context c) { return preferences(c).getString(DOUBLE_TAP_SEEK, "10"); }
    public static void videoDeleted(boolean deleted, Context c) { putBoolean(c, VIDEO_DELETED, deleted); }
    public static boolean IsVideoDeleted(Context c) { return preferences(c).getBoolean(VIDEO_DELETED, false); }

    public static void saveAppIntrosuctionScreenData(IntroductionModel model, Context c) {
        // Saved as Gson JSON; the matching getter returns that raw JSON and leaves deserializing
        // to the caller.
        putString(c, INTRO_DATA, new Gson().toJson(model));
    }

    /**
     * Gives "" when no introduction data has been saved.
     */
    public static String retreiveAppIntrosuctionScreenData(Context c) { return getString(c, INTRO_DATA); }

    /* ------------------------------ upload state ------------------------------ */

    public static void setPostType(String type, Context c) { putString(c, POST_TYPE, type); }
    public static String getPostPostType(Context c) { return getString(c, POST_TYPE); }
    public static void setPostTitle(String title, Context c) { putString(c, POST_TITLE, title); }
    public static String getPostTitle(Context c) { return getString(c, POST_TITLE); }
    public static void setPostDescription(String description, Context c) { putString(c, POST_DESCRIPTION, description); }
    public static String getPostDescription(Context c) { return getString(c, POST_DESCRIPTION); }
    public static void setPostCategoryId(String id, Context c) { putString(c, POST_CATEGORY_ID, id); }
    public static String getPostCategoryId(Context c) { return getString(c, POST_CATEGORY_ID); }
    public static void setPostChannelId(String id, Context c) { putString(c, POST_CHANNEL_ID, id); }
    public static String getPostChannelId(Context c) { return getString(c, POST_CHANNEL_ID); }
    public static void setPostLocation(String location, Context c) { putString(c, POST_LOCATION, location); }
    public static String getPostLocation(Context c) { return getString(c, POST_LOCATION); }
    public static void setPostLat(String lat, Context c) { putString(c, POST_LAT, lat); }
    public static String getPostLat(Context c) { return getString(c, POST_LAT); }
    public static void setPostLng(String lng, Context c) { putString(c, POST_LNG, lng); }
    public static String getPostLng(Context c) { return getString(c, POST_LNG); }
    public static void setPostHeight(String height, Context c) { putString(c, POST_HEIGHT, height); }
    public static String getPostHeight(Context c) { return getString(c, POST_HEIGHT); }
    public static void setPostWidth(String width, Context c) { putString(c, POST_WIDTH, width); }
    public static String getPostWidth(Context c) { return getString(c, POST_WIDTH); }
    public static void setFileAbsolutePath(String path, Context c) { putString(c, FILE_PATH, path); }
    public static String getFileAbsolutePath(Context c) { return getString(c, FILE_PATH); }
    public static void setUploadedVideoId(String id, Context c) { putString(c, UPLOADED_VIDEO_ID, id); }
    public static String getUploadedVideoId(Context c) { return getString(c, UPLOADED_VIDEO_ID); }
    public static void isUploadingPost(boolean uploading, Context c) { putBoolean(c, UPLOADING_POST, uploading); }
    public static boolean isUploadingPost(Context c) { return preferences(c).getBoolean(UPLOADING_POST, false); }
    public static void isUploadingVideoOnly(boolean uploading, Context c) { putBoolean(c, UPLOADING_VIDEO_ONLY, uploading); }
    public static boolean isUploadingVideoOnly(Context c) { return preferences(c).getBoolean(UPLOADING_VIDEO_ONLY, false); }
    public static void isUploadingVideoStarted(boolean started, Context c) { putBoolean(c, UPLOADING_VIDEO_STARTED, started); }
    public static void isUploadingVideoUploading(boolean uploading, Context c) { putBoolean(c, UPLOADING_VIDEO_UPLOADING, uploading); }
    public static void isUploadingVideoCompleted(boolean completed, Context c) { putBoolean(c, UPLOADING_VIDEO_COMPLETED, completed); }

    /**
     * Clears the draft and every upload flag in one apply(); session keys and settings stay.
     */
    public static void clearUploadingPostPrefrences(Context c) { remove(c, UPLOAD_KEYS); }

    /* ------------------------------ download state ------------------------------ */

    public static void setDownloadedVideoPath(String path, Context c) { putString(c, DOWNLOADED_VIDEO_PATH, path); }
    public static void setAppLogoPath(String path, Context c) { putString(c, APP_LOGO_PATH, path); }
    public static void setIsDownloadingVideo(boolean downloading, Context c) { putBoolean(c, DOWNLOADING_VIDEO, downloading); }
    public static boolean getIsDownloadingVideo(Context c) { return preferences(c).getBoolean(DOWNLOADING_VIDEO, false); }

    /**
     * Deletes the file of a download that did not finish and clears the downloading flag.
     */
    public static void deleteIncompletedDownloadedVideoData(Context c) {
        File video = new File(getString(c, DOWNLOADED_VIDEO_PATH));
        // Deletes only when the file exists, and ignores delete()'s result, so the record below is
        // cleared even if the file could not be removed.
        if (video.exists()) {
            video.delete();
        }
        // The path is dropped before the flag is reset, so the download record is gone once the
        // flag reads false.
        remove(c, new String[]{DOWNLOADED_VIDEO_PATH});
        setIsDownloadingVideo(false, c);
    }

    /* ------------------------------ session ------------------------------ */

    /**
     * Guest users (DUMMYUSER) are asked to log in. With canStay false, "cancel" also closes the
     * screen, because it cannot be used without an account.
     */
    public static void askTologin(Activity activity) { askTologin(activity, true); }

    /**
     * The dialog is not cancelable, so back and outside taps do nothing and only the two buttons
     * can close it.
     */
    public static void askTologin(final Activity activity, final boolean canStay) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        ((ImageView) dialog.findViewById(R.id.dialog_icon)).setImageResource(R.drawable.ic_app_logo);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText("Please log in to continue.");
        ((Button) dialog.findViewById(R.id.yes)).setText(R.string.log_in);
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before navigating, so the dialog is not left attached to a window that
                // openLogInOptions clears.
                dialog.dismiss();
                openLogInOptions(activity);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // With canStay true, cancel only closes the dialog and the user stays on the
                // current screen.
                if (!canStay) {
                    activity.finish();
                }
            }
        });
        dialog.show();
    }

    private static void openLogInOptions(Context context) {
        Intent intent = new Intent(context, LogInOptionsScreen.class);
        // CLEAR_TASK with NEW_TASK empties the back stack, so back from the log-in screen cannot
        // return to a signed-in screen. NEW_TASK also lets a plain Context start it, as
        // logOutDueToUnauthorization does.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Clears the session and opens the log in options on a new task. Provider sign-out is done by
     * the calling screens.
     */
    public static void logOut(Activity activity) {
        // The session keys are removed before the log-in screen opens, so it never sees the old
        // user's data.
        remove(activity, SESSION_KEYS);
        openLogInOptions(activity);
    }

    /**
     * The server refused the auth token (HTTP 401): sign out of Facebook/Google, clear the session
     * and go to the log in options.
     */
    public static void logOutDueToUnauthorization(Context context) {
        // The provider is read before the session keys are removed, since removing them would
        // erase LOGGED_IN_WITH. Any stored value other than these two skips provider sign-out.
        if ("FACEBOOK".equals(getLoggedInWith(context))) {
            LoginManager.getInstance().logOut();
        } else if ("GOOGLE".equals(getLoggedInWith(context))) {
            GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        }
        // The toast is shown before the task is cleared, so it stays visible over the log-in
        // screen.
        toast(context, "Session expired, please log in again.");
        remove(context, SESSION_KEYS);
        openLogInOptions(context);
    }

    /* ------------------------------ dialogs and messages ------------------------------ */

    /**
     * Shows the one progress loader of the app; hideLoader() dismisses it.
     */
    public static void showLoader(Activity activity) {
        // Dismisses any earlier loader first. Otherwise it would stay on screen with nothing left
        // that refers to it.
        hideLoader();
        loader = new Dialog(activity);
        // The content is just a spinner on a transparent window. It is not cancelable, so only
        // hideLoader can close it.
        loader.setContentView(new ProgressBar(activity));
        loader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loader.setCancelable(false);
        loader.show();
    }

    public static void hideLoader() {
        // Dismissing only while showing avoids acting on a dialog that is already gone. The field
        // is nulled in every case, so the activity is not held.
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
        loader = null;
    }

    public static void showSimpleAlertDialog(Activity activity, String message) {
        showSimpleAlertDialog(activity, message, activity.getString(R.string.ok));
    }

    public static void showSimpleAlertDialog(Activity activity, String message, String buttonText) {
        // With a null listener the button simply dismisses the dialog.
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(buttonText, null).show();
    }

    /**
     * With finishOnOk the screen closes once the message is acknowledged.
     */
    public static void showSimpleAlertDialog(final Activity activity, String message, final boolean finishOnOk) {
        // Not cancelable, so OK is the only way out and finishOnOk always gets its chance to close
        // the screen.
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                }).show();
    }

    public static void showTopAlert(Activity activity, String title, String text, int icon) {
        // Defaults the banner to the top of the content.
        showTopAlert(activity, title, text, icon, Gravity.TOP);
    }

    /**
     * Banner with icon, title and text over the screen content, removed after three seconds.
     */
    public static void showTopAlert(Activity activity, String title, String text, int icon, int gravity) {
        // The layout params added below are FrameLayout's, so the gravity argument places the
        // banner inside the activity's content root, on top of the screen's own views.
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final LinearLayout banner = new LinearLayout(activity);
        // 12 dp converted for the display; at density 2 that is 24 px on every side.
        int padding = getComplexUnitDip(12, activity);
        banner.setPadding(padding, padding, padding, padding);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        ImageView iconView = new ImageView(activity);
        iconView.setImageResource(icon);
        banner.addView(iconView);
        TextView textView = new TextView(activity);
        textView.setPadding(padding, 0, 0, 0);
        textView.setTextColor(Color.WHITE);
        // With empty text the banner shows the title alone; otherwise the text goes on a second
        // line.
        textView.setText(text.isEmpty() ? title : title + "\n" + text);
        banner.addView(textView);
        content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        // Posted on the banner itself and removed from the same parent it was added to, after 3000
        // ms.
        banner.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(banner);
            }
        }, 3000);
    }

    /** SnackbarManager holds a snackbar that waits for the shown one to hide only weakly: kept here until it shows. */
    private static Snackbar waitingSnackbar;

    public static void snackbar(Context context, View anchor, String message) {
        // The field is replaced on each call. The callback clears it only when the snackbar now
        // shown is the one still stored, so an older snackbar showing late cannot drop a newer one
        // that is waiting.
        waitingSnackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_LONG).addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar shown) {
                if (waitingSnackbar == shown) waitingSnackbar = null;
            }
        });
        waitingSnackbar.show();
    }

    public static void toast(Context context, String message) {
        // Uses the short duration for every message.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /* ------------------------------ images and views ------------------------------ */

    /** Profile and channel pictures. */
    public static void setImage(String url, ImageView view, Context c) {
        // width and height of 0 turn off downsampling, so the full-size image is decoded.
        loadImage(url, view, R.drawable.ic_applogo_placeholder, 0, 0);
    }

    public static void setImage(String url, ImageView view, Context c, int width, int height) {
        loadImage(url, view, R.drawable.ic_applogo_placeholder, width, height);
    }

    public static void setImage(String url, ImageView view, int placeholder) {
        loadImage(url, view, placeholder, 0, 0);
    }

    public static void setImage(String url, ImageView view, int placeholder, int width, int height) {
        loadImage(url, view, placeholder, width, height);
    }

    /** Covers and thumbnails. */
    public static void setSquareImage(String url, ImageView view, Context c) {
        // The same loader as setImage, with the photo placeholder instead of the app logo.
        loadImage(url, view, R.drawable.ic_photo_placeholder, 0, 0);
    }

    public static void setSquareImage(String url, ImageView view, Context c, int width, int height) {
        loadImage(url, view, R.drawable.ic_photo_placeholder, width, height);
    }

    /** Video thumbnails, on a black placeholder. */
    public static void setSquareImageBlackPlaceHolder(String url, ImageView view, Context c) {
        loadImage(url, view, R.drawable.ic_black_shape_placeholder, 0, 0);
    }

    public static void setSquareImageBlackPlaceHolder(String url, ImageView view, Context c, int width, int height) {
        loadImage(url, view, R.drawable.ic_black_shape_placeholder, width, height);
    }

    /**
     * Shows the placeholder, fetches the url off the main thread and sets the bitmap, decoded
     * down to about width x height when those are given.
     */
    private static void loadImage(final String url, final ImageView view, int placeholder, final int width, final int height) {
        // The placeholder is set at once, so a recycled view does not show the previous row's
        // picture while the new one loads.
        view.setImageResource(placeholder);
        // Recorded even for a null or empty url (a null becomes "null"), so any load still pending
        // for this view will no longer match and is dropped.
        imageRequests.put(view, String.valueOf(url));
        // Without a url only the placeholder is shown.
        if (url == null || url.isEmpty()) {
            return;
        }
        imageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; null on any failure, which leaves the placeholder in
                // place.
                final Bitmap bitmap = fetchBitmap(url, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sets the bitmap only if this url is still the latest request for the
                        // view. A row rebound while the fetch ran keeps its newer image.
                        if (bitmap != null && url.equals(imageRequests.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static InputStream openImageStream(String url) throws java.io.IOException {
        URLConnection connection = new URL(url).openConnection();
        // Connect and read each wait up to 15 s, so a stalled server frees a pool thread within
        // bounded time.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection.getInputStream();
    }

    private static Bitmap fetchBitmap(String url, int width, int height) {
        // try-with-resources closes the connection stream on success and on error.
        try (InputStream input = openImageStream(url)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // The whole body is kept in memory because it is decoded twice: once for bounds and
            // once for pixels.
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass reads only the image dimensions into outWidth and outHeight and allocates
            // no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Doubles the sample while halving again still meets both targets. For 2000x1500 with
            // a 400x300 target: 1000x750 fits, so sample 2; 500x375 fits, so 4; 250 is under 400,
            // so it stops at 4 and decodes to 500x375, never smaller than asked.
            while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            Log.d(TAG, "Image not loaded: " + url + " " + e);
            return null;
        }
    }

    public static void setImageTintPrimary(ImageView view) {
        // A color filter tints the drawn image with the theme's primary color.
        view.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
    }

    public static void setVectorImageTint(ImageView view, int colorRes, Context c) {
        view.setColorFilter(ContextCompat.getColor(c, colorRes));
    }

    public static void setVectorImageTintBlack(ImageView view, Context c) {
        setVectorImageTint(view, R.color.black, c);
    }

    /**
     * Disables the view for a second so a double tap does not start the action twice.
     */
    public static void disableEnableClick(final View view) {
        // Re-enabled after 1000 ms. Clicks in between are ignored because the view is disabled.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    public static void hideKeyboard(Activity activity) {
        // Takes the window token of the focused view, or of a new View when nothing has focus.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Pixels for a size given in dp (the layout heights of the feed rows are given in dp).
     */
    public static float pxFromDp(int dp, Context c) {
        // Returns an unrounded float; at density 3, 16 dp gives 48.0.
        return dp * c.getResources().getDisplayMetrics().density;
    }

    public static int getComplexUnitDip(int dp, Context c) {
        // Rounded to whole pixels; at density 1.5, 12 dp gives 18.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics()));
    }

    /* ------------------------------ conversions ------------------------------ */

    /**
     * Epoch milliseconds of a server date, 0 when it does not match the pattern.
     */
    public static long convertDateIntoMills(String date, String pattern) {
        try {
            // Locale.ENGLISH lets month and day names parse the same on any device language. A new
            // formatter is made per call, so no SimpleDateFormat instance is shared between
            // threads.
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date).getTime();
        } catch (ParseException e) {
            Log.d(TAG, "Date not parsed: " + date);
            return 0;
        }
    }

    public static String getCurrentDate() {
        // Formatted in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    /** 75 gives "01:15", 3675 gives "01:01:15". */
    public static String convertSecondsIntoHours(int seconds) {
        // Anything under an hour uses mm:ss, so 3599 gives "59:59". In the hour format the minutes
        // are the remainder after whole hours.
        if (seconds >= 3600) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 950 gives "950", 1250 gives "1.2K", 3400000 gives "3.4M". */
    public static String prettyCount(Number number) {
        double value = number.doubleValue();
        String[] suffixes = {"", "K", "M", "B"};
        int index = 0;
        // Divides by 1000 per step and stops at "B", so 2500000000000 gives "2500B".
        while (value >= 1000 && index < suffixes.length - 1) {
            value /= 1000;
            index++;
        }
        DecimalFormat format = new DecimalFormat("#.#");
        // Rounding down means a count is never overstated: 1299 gives "1.2K" and 999999 gives
        // "999.9K", not "1M".
        format.setRoundingMode(java.math.RoundingMode.DOWN);
        return format.format(value) + suffixes[index];
    }

    public static String prettyCount(Number number, String suffix) {
        // The suffix follows after one space, e.g. 1250 with "views" gives "1.2K views".
        return prettyCount(number) + " " + suffix;
    }

    public static RequestBody createRequestBody(String value) {
        // Wraps a plain value as a text/plain part for multipart Retrofit calls.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /** "abcdef@mail.com" gives "ab****@mail.com". */
    public static String maskEmail(String email) {
        int at = email.indexOf('@');
        int shown = Math.min(2, Math.max(at, 0));
        return email.substring(0, shown) + "****" + email.substring(Math.max(at, shown));
    }

    /** "9876543210" gives "******3210". */
    public static String maskMobile(String mobile) {
        int shown = Math.min(4, mobile.length());
        // Keeps up to the last four characters, so "12" gives "******12".
        return "******" + mobile.substring(mobile.length() - shown);
    }

    public static boolean emailValidator(String email) {
        // Uses Android's built-in email address pattern and requires the whole string to match.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The number without its dial code: 6 to 13 digits. */
    public static boolean isValidMobile(String mobile) {
        // matches() needs the whole string to be digits, so "+", spaces or dashes make it invalid.
        return mobile.matches("\\d{6,13}");
    }

    public static String generateFacebookImage(String facebookId) {
        return "https://graph.facebook.com/" + facebookId + "/picture?type=large";
    }

    /**
     * Id of a youtu.be, watch?v=, embed/ or shorts/ link; null when the url holds none.
     */
    public static String getYouTubeId(String url) {
        // find() takes the first match anywhere in the url and keeps exactly the 11 characters
        // after the marker; fewer than 11 allowed characters gives null.
        Matcher matcher = Pattern.compile("(?:youtu\\.be/|[?&]v=|embed/|shorts/)([A-Za-z0-9_-]{11})").matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Id from a youtu.be share link, e.g. "https://youtu.be/abc?t=5" gives "abc". */
    public static String getYoutubeVideoId(String link) {
        return link.substring(link.indexOf("youtu.be/") + "youtu.be/".length()).split("[?&#/\\s]")[0];
    }

    public static String getHostName(String url) {
        // Uri.getHost gives null for a url without a host part.
        return Uri.parse(url).getHost();
    }

    public static boolean isImageFile(String path) {
        // Judged from the file name's extension alone, with no content read. An unknown extension
        // gives null and so false.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /* ------------------------------ device ------------------------------ */

    public static boolean getNetworkInfo(Context c) {
        ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void openUrl(String url, Activity activity) {
        // Leaves the choice of app to the system's ACTION_VIEW handler.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** File in the app's external files folder, e.g. for a new recording. */
    public static File getAbsoluteFile(String fileName, Context c) {
        // The app-specific external folder, where DownloadTask also saves songs.
        return new File(c.getExternalFilesDir(null), fileName);
    }

    public static boolean isFlashAvailable(Context c) {
        return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * The microphone is free when a short recording can be started on it.
     */
    public static boolean isMicIsAvaialble() {
        AudioRecord recorder = null;
        try {
            // A 44.1 kHz mono 16-bit recorder with a 44100-byte buffer is enough to test whether
            // capture can start.
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 44100);
            recorder.startRecording();
            // Free only if the recorder actually entered the recording state; any exception, such
            // as a missing permission, counts as busy.
            return recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        } catch (Exception e) {
            return false;
        } finally {
            // Released on every path, including after the return value is computed, so the check
            // never keeps the microphone.
            if (recorder != null) {
                recorder.release();
            }
        }
    }

    public static void playVibrator(Context c, long milliseconds) {
        ((Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    /**
     * Logs the key hash of the signing certificate, as the Facebook app settings ask for it.
     */
    public static void getHashKey(Activity activity) {
        try {
            // Logs one hash line for each signing certificate the package reports.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(signature.toByteArray());
                // Base64.DEFAULT adds a trailing line break to the logged hash.
                Log.d("KeyHash", Base64.encodeToString(digest.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            // Any failure is only logged; nothing is thrown to the caller.
            Log.d("KeyHash", e.toString());
        }
    }
}
