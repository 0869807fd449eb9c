package com.talmetec.voxo.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.classes.ApiServices;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.classes.ProgressRequestBody;
import com.talmetec.voxo.interfaces.ApiInterface;
import com.talmetec.voxo.model.upload_post_model.UploadPostModel;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements UploadCallbacks so the ProgressRequestBody built in onHandleIntent reports progress
 * back to this instance, which updates the shared builder and notification id.
 */
public class BackgroundService extends IntentService implements ProgressRequestBody.UploadCallbacks {

    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    /**
     * Maximum of the progress bar; percentages from onProgressUpdate are used directly against it,
     * so 100 means full.
     */
    int PROGRESS_MAX = 100;
    int PROGRESS_CURRENT = 0;
    String CHANNEL_ID = "VOXO_UPLOADING_CHANNEL_01";
    String CHANNEL_NAME = "VOXO_UPLOADING_CHANNEL";
    String CHANNEL_DESCRIPTION = "Voxo channel to upload image or video in background";
    /**
     * Fixed id shared by the progress notification and its updates, so each notify replaces the
     * previous one and cancel removes it.
     */
    int notificationId = 432;
    /**
     * Set in uploadFile and read by the cancel receiver, which is how a Cancel tap reaches the
     * running request.
     */
    Call<UploadPostModel> call;

    boolean uploadingCanceled = false;
    /**
     * Copied from the POST_TYPE extra so the success path can pick image or video wording.
     */
    String postType;

    public BackgroundService() {
        // IntentService uses this name for its worker thread, on which onHandleIntent runs.
        super("BackgroundService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Registered before anything is posted so the Cancel action added below has a receiver;
        // onFinish and onDestroy unregister it.
        registerReceiver(cancleUploading,new IntentFilter("CANCEL_UPLOADING"));

        notificationManager = getSystemService(NotificationManager.class);
        builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        NotificationChannel channel = null;
        // On API 26 and up a notification must name an existing channel, so the channel is created
        // before the first notify; IMPORTANCE_LOW keeps it without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{0});

            channel.setDescription(CHANNEL_DESCRIPTION);

            notificationManager.createNotificationChannel(channel);
        }
        // The Cancel button sends this implicit "CANCEL_UPLOADING" broadcast, which the receiver
        // registered above catches.
        Intent notificationIntent = new Intent("CANCEL_UPLOADING");
        PendingIntent broadcastIntent = PendingIntent.getBroadcast(this,0,notificationIntent,0);

        builder.setContentTitle(getString(R.string.app_name))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setContentText("Uploading in progress")
                .setSmallIcon(R.drawable.ic_app_logo)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)
                .addAction(R.drawable.ic_close,"Cancel",broadcastIntent);
        // Determinate bar starting at 0 of 100; setOngoing above keeps the user from swiping it
        // away mid-upload.
        builder.setProgress(PROGRESS_MAX, PROGRESS_CURRENT, false);
        notificationManager.notify(notificationId, builder.build());

        if (intent.getExtras() != null) {
            postType = intent.getStringExtra("POST_TYPE");
            // Only "image" and "video" start an upload; any other type uploads nothing, and
            // onDestroy removes the progress notification once this method returns.
            if (intent.getStringExtra("POST_TYPE").equals("image")){
                    // Each text field travels as its own text/plain multipart part, read from the
                    // intent extra of the matching key.
                    RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getUserID(getApplicationContext()));
                    RequestBody category_id = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("category_id"));
                    RequestBody post_type = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_TYPE"));
                    final File file = new File(intent.getStringExtra("FILE_ABSOLUTE_PATH"));
                    ProgressRequestBody fileBody = new ProgressRequestBody(file, "image/*", this);
                    // The server receives the file under the form field "content", with the file's
                    // own name as the filename.
                    MultipartBody.Part content = MultipartBody.Part.createFormData("content", file.getName(), fileBody);
                    RequestBody post_title = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_TITLE"));
                    RequestBody post_description = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_DESCRIPTION"));
                    RequestBody post_channel_id = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_CHANNEL_ID"));
                    RequestBody post_location = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_LOCATION"));
                    RequestBody post_lat = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_LAT"));
                    RequestBody post_lng = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_LNG"));
                    uploadFile(user_id, category_id, post_type, content, post_title, post_description, post_channel_id, post_location, post_lat, post_lng);
                } else if (intent.getStringExtra("POST_TYPE").equals("video")) {
                RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getUserID(getApplicationContext()));
                RequestBody category_id = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("category_id"));
                RequestBody post_type = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_TYPE"));
                final File file = new File(intent.getStringExtra("FILE_ABSOLUTE_PATH"));
                // Same parts as the image branch; only the file media type differs, here
                // "video/mp4".
                ProgressRequestBody fileBody = new ProgressRequestBody(file,"video/mp4",this);
                MultipartBody.Part content = MultipartBody.Part.createFormData("content", file.getName(), fileBody);
                RequestBody post_title = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_TITLE"));
                RequestBody post_description = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_DESCRIPTION"));
                RequestBody post_channel_id = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_CHANNEL_ID"));
                RequestBody post_location = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_LOCATION"));
                RequestBody post_lat = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_LAT"));
                RequestBody post_lng = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_LNG"));
                uploadFile(user_id, category_id, post_type, content, post_title, post_description, post_channel_id, post_location, post_lat, post_lng);
            }
        }
    }

    private void uploadFile(RequestBody user_id, RequestBody category_id, RequestBody post_type, MultipartBody.Part content, RequestBody post_title, RequestBody post_description, RequestBody post_channel_id, RequestBody post_location, RequestBody post_lat, RequestBody post_lng) {
        // Offline is checked first, so no request is built without a connection; the else branch
        // reports NO_INTERNET_CONNECTION instead.
        if (HelperClass.getNetworkInfo(getApplicationContext())){
                ApiInterface apiInterface = ApiServices.apiService().create(ApiInterface.class);
                // Kept in a field so the cancel receiver can reach it. execute blocks, so
                // onHandleIntent returns only after the upload ends.
                call = apiInterface.uploadPost(user_id, category_id, post_type, content, post_title, post_description, post_channel_id, post_location, post_lat, post_lng);
                // Built locally and called by hand below instead of being enqueued, so both
                // outcomes run on this worker thread and share one reporting path.
                Callback<UploadPostModel> callback = new Callback<UploadPostModel>() {
                    @Override
                    public void onResponse(Call<UploadPostModel> call, Response<UploadPostModel> response) {
                        // Checked before the body because Retrofit returns a null body for non-2xx
                        // responses; 401 gets its own "HTTP_UNAUTHORIZED_USER" code.
                        if( response.code() == 401){
                            Log.d("UploadPercentage",":= " + "UNAUTHORIZED" );
                            builder.setContentText("Unauthorized access")
                                    .setProgress(0,0,false);
                            // The progress notification gets its final text and is then removed at
                            // once; the outcome reaches the user through the broadcast and, on the
                            // other paths, createNotification.
                            notificationManager.notify(notificationId, builder.build());
                            notificationManager.cancel(notificationId);

                            // Listeners filter on the "UPLOAD_POST_RESULT" action and read the
                            // outcome from the extra of the same key.
                            Intent broadcastIntent = new Intent("UPLOAD_POST_RESULT");
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("UPLOAD_POST_RESULT", "HTTP_UNAUTHORIZED_USER");
                            broadcastIntent.putExtras(bundle2);
                            sendBroadcast(broadcastIntent);

                            stopSelf();

                        }else{
                            // Any other unsuccessful code also has no body and becomes a failure,
                            // e.g. a 500 reply turns into IOException("HTTP 500").
                            if (response.body() == null){
                                onFailure(call, new IOException("HTTP " + response.code()));
                            }else if (response.body().getStatus()){
                                Log.d("UploadPercentage",":= " + "SUCCESS" );
                                builder.setContentText("Upload Successfully")
                                        .setProgress(0,0,false);
                                notificationManager.notify(notificationId, builder.build());
                                notificationManager.cancel(notificationId);

                                // postType chooses the wording: "image" gives the post text, and
                                // every other type gives the video text.
                                createNotification("VOXO",postType.equals("image") ? "Post Uploaded Successfully. It may take some time for approval." : "Video Uploaded Successfully. It may take some time for approval.");


                                Intent broadcastIntent = new Intent("UPLOAD_POST_RESULT");
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("UPLOAD_POST_RESULT", "UPLOAD_POST_SUCCESSFULLY");
                                broadcastIntent.putExtras(bundle2);
                                sendBroadcast(broadcastIntent);

                                stopSelf();

                            }else{
                                // On a false status the server's message is shown in both
                                // notifications and sent as the broadcast value, so that value is
                                // free text rather than a fixed code.
                                Log.d("UploadPercentage",":= " + "FALSE  : " + response.body().getMessage() );
                                builder.setContentText(response.body().getMessage())
                                        .setProgress(0,0,false);
                                notificationManager.notify(notificationId, builder.build());
                                notificationManager.cancel(notificationId);

                                createNotification("VOXO",response.body().getMessage());

                                Intent broadcastIntent = new Intent("UPLOAD_POST_RESULT");
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("UPLOAD_POST_RESULT", response.body().getMessage());
                                broadcastIntent.putExtras(bundle2);
                                sendBroadcast(broadcastIntent);
                                stopSelf();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UploadPostModel> call, Throwable t) {
                        // Reached from an IOException thrown by execute, from a canceled call, or
                        // from a bodiless non-401 response.
                        builder.setContentText(getString(R.string.try_again))
                                .setProgress(0,0,false);
                        notificationManager.notify(notificationId, builder.build());
                        notificationManager.cancel(notificationId);

                        // A Cancel tap makes execute throw with the call marked canceled, which
                        // selects the "Canceled" notice instead of "Uploading Aborted".
                        if(call.isCanceled()){
                            createNotification(getString(R.string.app_name),"Canceled");
                        }else
                        {
                            createNotification("VOXO","Uploading Aborted");
                        }

                        Log.d("UploadPercentage",":= " + "FAILURE  : " + t.toString() );

                        Intent broadcastIntent = new Intent("UPLOAD_POST_RESULT");
                        Bundle bundle2 = new Bundle();
                        // Every failure, canceled or not, broadcasts the same
                        // "UPLOAD_POST_FAILURE" code.
                        bundle2.putString("UPLOAD_POST_RESULT", "UPLOAD_POST_FAILURE");
                        broadcastIntent.putExtras(bundle2);
                        sendBroadcast(broadcastIntent);

                        stopSelf();

                    }
                };
                try {
                    // execute throws IOException for network errors and cancellation; both are
                    // routed into onFailure so they report like any other failure.
                    callback.onResponse(call, call.execute());
                } catch (IOException e) {
                    callback.onFailure(call, e);
                }
        }else{
            // The offline path posts no result notification; it reports only through the
            // broadcast.
            builder.setContentText(getString(R.string.check_internet_connection))
                    .setProgress(0,0,false);
            notificationManager.notify(notificationId, builder.build());
            notificationManager.cancel(notificationId);

            Intent broadcastIntent = new Intent("UPLOAD_POST_RESULT");
            Bundle bundle2 = new Bundle();
            bundle2.putString("UPLOAD_POST_RESULT", "NO_INTERNET_CONNECTION");
            broadcastIntent.putExtras(bundle2);
            sendBroadcast(broadcastIntent);
            stopSelf();
        }
    }

    @Override
    public void onProgressUpdate(int percentage) {
        Log.d("UploadPercentage",":= " + percentage );
        builder.setContentText(getString(R.string.uploading) + " "+ percentage +"%")
                .setProgress(PROGRESS_MAX,percentage, false);
        notificationManager.notify(notificationId, builder.build());

    }

    @Override
    public void onError() {

    }


    @Override
    public void onFinish() {
        Log.d("UploadPercentage",":= " + 100 );
        try{
            unregisterReceiver(cancleUploading);
        }catch (Exception e){}
    }

    @Override
    public void onDestroy() {

        Log.d("UploadPercentage",":= Service destroyed" );
        notificationManager.cancel(notificationId);
        try{
            unregisterReceiver(cancleUploading);
        }catch (Exception e){}

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        notificationManager.cancelAll();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Posts a separate, auto-cancelling result notification; tapping it opens HomeScreen in a
     * fresh task because of the NEW_TASK and CLEAR_TASK flags.
     */
    private void createNotification(String title, String body) {

        Intent notificationIntent = new Intent(this, HomeScreen.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // Uses the same channel, so on API 26 and up the channel's low importance governs, not
        // PRIORITY_MAX.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app_logo)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // Seconds since epoch give each result notification its own id
        final int NOTIFY_ID = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Example: with getTime() of 5,000,500 ms the id is 5,000,500 / 1000 = 5000, and the
        // modulo leaves it as is while seconds stay below Integer.MAX_VALUE.
        notificationManager.notify(NOTIFY_ID, builder.build());
        // Also requests a stop; callers call stopSelf again after this returns.
        stopSelf();
    }

    /**
     * Cancels the stored call so the blocking execute throws, sending flow to onFailure with
     * isCanceled() true, and removes the progress notification at once.
     */
    BroadcastReceiver cancleUploading = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            call.cancel();
            uploadingCanceled = true;
            notificationManager.cancel(notificationId);
        }
    };

}
