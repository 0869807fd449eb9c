/*
 * Uploads one image or video post as a multipart request from a started Android service and
 * mirrors its progress and outcome in a notification. onStartCommand registers a cancel receiver,
 * posts an ongoing progress notification with a Cancel action, builds text parts from intent
 * extras plus a progress-reporting file part, and passes them to uploadFile. uploadFile enqueues a
 * Retrofit call kept in the shared call field, while ProgressRequestBody callbacks update the
 * shared builder under one notification id as bytes are written. Each outcome clears the progress
 * notification, may post a separate result notification, broadcasts UPLOAD_POST_RESULT with a
 * status string, and stops the service.
 */
package com.talmetec.voxo.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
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
 * Implements the upload callbacks so ProgressRequestBody can drive this service's notification
 * progress bar directly.
 */
public class UploadFileService extends Service implements ProgressRequestBody.UploadCallbacks {


    /**
     * Kept in a field so the cancel receiver can cancel the in-flight request; it is assigned only
     * after uploadFile finds a network connection.
     */
    Call<UploadPostModel>call;

    /**
     * Scale of the progress bar: percentages from onProgressUpdate are plotted against 100,
     * starting from PROGRESS_CURRENT.
     */
    int PROGRESS_MAX = 100;
    int PROGRESS_CURRENT = 0;

    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    String CHANNEL_ID = "VOXO_UPLOADING_CHANNEL_01";
    String CHANNEL_NAME = "VOXO_UPLOADING_CHANNEL";
    String CHANNEL_DESCRIPTION = "Voxo channel to upload image or video in background";
    /**
     * One fixed id for the progress notification, so every notify replaces it in place and cancel
     * removes it; result notifications use their own ids.
     */
    int notificationId = 432;

    boolean uploadingCanceled = false;
    /**
     * Guards both unregister paths so the receiver is unregistered at most once, since
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    boolean receiverRegistered = false;
    /**
     * Read by the success callback to choose between image and video wording.
     */
    String postType;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        // The notification's Cancel action broadcasts this action, so the receiver is registered
        // before that notification is posted. It is unregistered in onFinish, once the request
        // body reports it has finished, or otherwise in onDestroy.
        registerReceiver(cancleUploading,new IntentFilter("CANCEL_UPLOADING"));
        receiverRegistered = true;


        // The builder is created once per start and then reused by progress and result updates,
        // which change its text and progress and re-post it under notificationId.
        notificationManager = getSystemService(NotificationManager.class);
        builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        // Notification channels exist only from API 26; on older versions the channel id given to
        // the builder is ignored.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // IMPORTANCE_LOW shows the notification without sound.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent cancelIntent = new Intent("CANCEL_UPLOADING");
        // The broadcast's action matches the filter registered above, which is how a tap on Cancel
        // reaches cancleUploading.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,cancelIntent,0);

        // Ongoing, so the user cannot swipe the notification away while the upload runs.
        builder
                .setContentTitle(getString(R.string.app_name))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setContentText("Uploading in progress")
                .setSmallIcon(R.drawable.ic_app_logo)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)
                .addAction(R.drawable.ic_close,"Cancel",pendingIntent);
        builder.setProgress(PROGRESS_MAX,PROGRESS_CURRENT,false);
        notificationManager.notify(notificationId,builder.build());



        // With no extras no request is built or sent.
        if (intent.getExtras() != null){
            postType = intent.getStringExtra("POST_TYPE");

            // Only the exact values "image" and "video" lead to an upload.
            if (intent.getStringExtra("POST_TYPE").equals("image")){

                // Every non-file field is sent as a text/plain part; the user id comes from
                // HelperClass rather than from the intent.
                RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getUserID(getApplicationContext()));

                RequestBody category_id = RequestBody.create(MediaType.parse("text/plain"), (intent.getStringExtra("category_id")));

                // This local RequestBody shadows the postType field, which holds the same value as
                // a plain string.
                RequestBody postType = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_TYPE"));

                File imageFile = new File(intent.getStringExtra("FILE_ABSOLUTE_PATH"));
                // Wraps the file with its media type and reports write progress back to this
                // service through the UploadCallbacks methods.
                ProgressRequestBody requestFile = new ProgressRequestBody(imageFile,"image/*",this);
                // Sent under the form field name "content" with the file's own name.
                MultipartBody.Part reqFile = MultipartBody.Part.createFormData("content", imageFile.getName(), requestFile);


                RequestBody postTitle = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_TITLE"));
                RequestBody postDescription = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_DESCRIPTION"));
                RequestBody post_channel_id = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_CHANNEL_ID"));
                RequestBody post_location = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_LOCATION"));
                RequestBody post_lat = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_LAT"));
                RequestBody post_lng = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_LNG"));

                uploadFile(user_id, category_id, postType, reqFile,postTitle,postDescription,post_channel_id,post_location,post_lat,post_lng);

            }else if (intent.getStringExtra("POST_TYPE").equals("video")){


                RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getUserID(getApplicationContext()));

                RequestBody category_id = RequestBody.create(MediaType.parse("text/plain"), (intent.getStringExtra("category_id")));

                RequestBody postType = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_TYPE"));

                File videoFile = new File(intent.getStringExtra("FILE_ABSOLUTE_PATH"));
                // Same as the image branch except for the fixed video/mp4 media type.
                ProgressRequestBody requestFile = new ProgressRequestBody(videoFile,"video/mp4",this);
                MultipartBody.Part reqFile = MultipartBody.Part.createFormData("content", videoFile.getName(), requestFile);


                RequestBody postTitle = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_TITLE"));
                RequestBody postDescription = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_DESCRIPTION"));
                RequestBody post_channel_id = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_CHANNEL_ID"));
                RequestBody post_location = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_LOCATION"));
                RequestBody post_lat = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_LAT"));
                RequestBody post_lng = RequestBody.create(MediaType.parse("text/plain"), intent.getStringExtra("POST_LNG"));

                uploadFile(user_id, category_id, postType, reqFile,postTitle,postDescription,post_channel_id,post_location,post_lat,post_lng);


            }
        }



        // If the process is killed before stopSelf, the system restarts the service and redelivers
        // this intent, which runs the whole upload again.
        return START_REDELIVER_INTENT;
    }

    private void uploadFile(RequestBody post_user_id,
                            RequestBody category_id,
                            RequestBody post_type_id,
                            MultipartBody.Part image,
                            RequestBody post_title,
                            RequestBody post_description,
                            RequestBody post_channel_id,
                            RequestBody post_location,
                            RequestBody post_lat,
                            RequestBody post_lng) {

        // Checked once before enqueueing; a connection lost later surfaces through onFailure
        // instead.
        if (HelperClass.getNetworkInfo(getApplicationContext())){
            ApiInterface getResponse = ApiServices.apiService().create(ApiInterface.class);
            call = getResponse.uploadPost(
                    post_user_id,
                    category_id,
                    post_type_id,
                    image,
                    post_title,
                    post_description,
                    post_channel_id,
                    post_location,
                    post_lat,
                    post_lng);
            call.enqueue(new Callback<UploadPostModel>() {
                @Override
                public void onResponse(Call<UploadPostModel> call, Response<UploadPostModel> response) {
                    // 401 is checked before the body is read because Retrofit leaves body() null
                    // for non-2xx responses.
                    if (response.code() == 401) {
                        Log.d("UploadPercentage",":= UNAUTHORIZED");
                        builder.setContentText("Unauthorized access").setProgress(0,0,false);
                        notificationManager.notify(notificationId,builder.build());
                        // Unlike the success and server-message paths, this one posts no result
                        // notification; listeners learn of it only through the
                        // HTTP_UNAUTHORIZED_USER broadcast.
                        notificationManager.cancel(notificationId);
                        Intent intent = new Intent("UPLOAD_POST_RESULT");
                        Bundle bundle = new Bundle();
                        bundle.putString("UPLOAD_POST_RESULT","HTTP_UNAUTHORIZED_USER");
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        stopSelf();
                    }else {
                        // Any other response without a parsed body goes to this callback's
                        // onFailure with a synthetic IOException; for example a 500 becomes "HTTP
                        // 500" and ends as "Uploading Aborted".
                        if (response.body() == null){
                            onFailure(call, new IOException("HTTP " + response.code()));
                        }else if (response.body().getStatus()){
                            Log.d("UploadPercentage",":= SUCCESS");
                            builder.setContentText("Upload Successfully").setProgress(0,0,false);
                            notificationManager.notify(notificationId,builder.build());
                            notificationManager.cancel(notificationId);
                            createNotification("VOXO",postType.equals("image") ? "Post Uploaded Successfully. It may take some time for approval." : "Video Uploaded Successfully. It may take some time for approval.");
                            Intent intent = new Intent("UPLOAD_POST_RESULT");
                            Bundle bundle = new Bundle();
                            bundle.putString("UPLOAD_POST_RESULT","UPLOAD_POST_SUCCESSFULLY");
                            intent.putExtras(bundle);
                            sendBroadcast(intent);
                            stopSelf();

                        }else {
                            Log.d("UploadPercentage",":= FALSE  : "+response.body().getMessage());
                            builder.setContentText(response.body().getMessage()).setProgress(0,0,false);
                            notificationManager.notify(notificationId,builder.build());
                            notificationManager.cancel(notificationId);
                            // On status false the server's message becomes the notification text,
                            // the result notification text and the broadcast value itself, so
                            // receivers get the message instead of a fixed code.
                            createNotification("VOXO",response.body().getMessage());
                            Intent intent = new Intent("UPLOAD_POST_RESULT");
                            Bundle bundle = new Bundle();
                            bundle.putString("UPLOAD_POST_RESULT",response.body().getMessage());
                            intent.putExtras(bundle);
                            sendBroadcast(intent);
                            stopSelf();

                        }
                    }
                }

                @Override
                public void onFailure(Call<UploadPostModel> call, Throwable t) {
                    builder.setContentText(getString(R.string.try_again)).setProgress(0,0,false);
                    notificationManager.notify(notificationId,builder.build());
                    notificationManager.cancel(notificationId);
                    // isCanceled separates a user cancel through the notification action from
                    // network, parse or synthetic errors; both kinds broadcast
                    // UPLOAD_POST_FAILURE.
                    if (call.isCanceled()){
                        createNotification(getString(R.string.app_name),"Canceled");
                    }else {
                        createNotification("VOXO","Uploading Aborted");
                    }
                    Log.d("UploadPercentage",":= FAILURE  : "+t.toString());

                    Intent intent = new Intent("UPLOAD_POST_RESULT");
                    Bundle bundle = new Bundle();
                    bundle.putString("UPLOAD_POST_RESULT","UPLOAD_POST_FAILURE");
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                    stopSelf();
                }
            });


        } else {
            // With no connection nothing is enqueued, so call stays unassigned and no result
            // notification is posted.
            builder.setContentText(getString(R.string.check_internet_connection)).setProgress(0,0,false);
            notificationManager.notify(notificationId,builder.build());
            notificationManager.cancel(notificationId);
            Intent intent = new Intent("UPLOAD_POST_RESULT");
            Bundle bundle = new Bundle();
            bundle.putString("UPLOAD_POST_RESULT","NO_INTERNET_CONNECTION");
            intent.putExtras(bundle);
            sendBroadcast(intent);
            stopSelf();
        }
    }


    @Override
    public void onProgressUpdate(int percentage) {

        Log.d("UploadPercentage",":= "+percentage);


        // For example, 37 shows the uploading string followed by "37%" with the bar at 37 of 100;
        // each call re-posts the whole notification.
        builder.setContentText(getString(R.string.uploading)+" "+percentage+"%").setProgress(PROGRESS_MAX,percentage,false);
        notificationManager.notify(notificationId,builder.build());




    }

    /**
     * Left empty, so failures reach the notification only through the Retrofit callback.
     */
    @Override
    public void onError() {
    }

    @Override
    public void onFinish() {
        Log.d("UploadPercentage",":= 100");
        // Runs when the request body reports it has finished writing; from here on the Cancel
        // action has no receiver even if the response is still pending.
        if (receiverRegistered) {
            unregisterReceiver(cancleUploading);
            receiverRegistered = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service, so binding returns null.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("UploadPercentage",":= Service destroyed");
        if (receiverRegistered) {
            unregisterReceiver(cancleUploading);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removes every notification this app has posted, result notifications included, when the
        // user swipes the task away.
        notificationManager.cancelAll();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Cancelling the call makes Retrofit invoke onFailure with isCanceled true, which posts the
     * "Canceled" notification and broadcasts the failure result.
     */
    BroadcastReceiver cancleUploading = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            call.cancel();
            uploadingCanceled = true;
            notificationManager.cancel(notificationId);
        }
    };

    /**
     * Posts a separate notification that opens HomeScreen as a fresh task when tapped and
     * dismisses itself, then stops the service.
     */
    private void createNotification(String title,String text){

        Intent intent = new Intent(this, HomeScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent= PendingIntent.getActivity(this,0,intent,0);

        NotificationCompat.Builder builder=new NotificationCompat.Builder(this,CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app_logo)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Time-based id so each result notification is shown separately
        int id = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
        // Seconds since the epoch modulo Integer.MAX_VALUE fit in an int; for example
        // 1,700,000,000,123 ms gives 1,700,000,000, already below 2,147,483,647, so it stays
        // unchanged, and two results in the same second share an id.
        NotificationManagerCompat.from(this).notify(id,builder.build());
        // Callers also call stopSelf after broadcasting; further calls on a stopping service have
        // no extra effect.
        stopSelf();
    }

}
