/*
 * Binds one feed post into a full-screen list row: title, description, author, counts, like state
 * and cover image. It also wires the row's taps to screen navigation or to Retrofit requests.
 * onBind fills the views and attaches the listeners. The like, view, report, watch-later, delete
 * and hide flows each build a request through ApiServices and enqueue it, then react in the
 * callback: they update the row, show a dialog, log out on HTTP 401, or send a broadcast carrying
 * the row position. A holder is reused for different posts, so onBind stores the post id in
 * boundPostId, and each callback that touches the row's views first checks its own post id against
 * it. likeCount and the Integer tag on total_views hold the exact counts that the abbreviated
 * labels are formatted from.
 */
package com.talmetec.voxo.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.AllTalentScreen;
import com.talmetec.voxo.activities.ChannelProfileScreen;
import com.talmetec.voxo.activities.CommentScreen;
import com.talmetec.voxo.activities.FullScreenImageViewer;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.activities.MyProfileScreen;
import com.talmetec.voxo.classes.ApiServices;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.classes.TimeConversionClass;
import com.talmetec.voxo.dialog.AddToPlaylistDialog;
import com.talmetec.voxo.fragments.home_screen_fragments.TalentFragment;
import com.talmetec.voxo.interfaces.ApiInterface;
import com.talmetec.voxo.model.hide_post_model.HidePostModel;
import com.talmetec.voxo.model.home_list_model.Result;
import com.talmetec.voxo.model.like_post_model.LikePostModel;
import com.talmetec.voxo.model.remove_from_playlist_model.RemoveFromPlaylistModel;
import com.talmetec.voxo.model.report_post_model.ReportPostModel;
import com.talmetec.voxo.model.report_reason_model.ReportReasonsModel;
import com.talmetec.voxo.model.view_post_model.ViewPostModel;
import com.talmetec.voxo.model.watch_later_model.WatchLaterModel;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.tuyenmonkey.mkloader.MKLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps a reference to each view in the row. The media-related fields are public. Within this
 * class only playPauseIcon, mediaContainer and mediaCoverImage are used; playPauseIcon is used
 * only as a click target that the container forwards to.
 */
public class PlayerViewHolderFullScreen extends RecyclerView.ViewHolder {
    public ImageView playPauseIcon;
    public AspectRatioFrameLayout mediaContainer;
    public ImageView volumeControl;
    public ImageView sound_icon;
    public ImageView mediaCoverImage;
    public MKLoader progressBar;
    private ViewGroup  moreOptions;
    private CardView item_layout;
    private ViewGroup post_detail_layout;
    private CircleImageView user_image;
    private TextView post_heading, artist_name,post_time,total_views,description,readMore,total_likes,total_comments;
    public TextView videoTimer;
    private ViewGroup time_and_views_layout,like_layout,total_comments_layout,share_layout;
    private ImageView total_comment_icon, like_icon,share_icon;
    private View parent;
    /**
     * Id of the post most recently passed to onBind. Async callbacks compare their own post id
     * with it before touching views, so a late reply for a recycled row leaves the new post's
     * views alone.
     */
    private String boundPostId;
    /**
     * Exact like count parsed at bind time. A confirmed like adds one and a confirmed dislike
     * subtracts one. The label is re-rendered from this number, not parsed back from the
     * abbreviated text.
     */
    private int likeCount;

    /**
     * Looks up every child view once per holder, so binding does no view searches. The explicit
     * casts to CardView and ViewGroup throw ClassCastException if the layout uses other view types
     * for those ids.
     */
    public PlayerViewHolderFullScreen(View itemView) {
        super(itemView);
        parent = itemView;

        item_layout = (CardView) itemView.findViewById(R.id.item_layout);
        playPauseIcon = parent.findViewById(R.id.play_pause_icon);
        mediaContainer = (AspectRatioFrameLayout) parent.findViewById(R.id.media_container);
        volumeControl = parent.findViewById(R.id.volumeControl);
        sound_icon = parent.findViewById(R.id.sound_icon);
        mediaCoverImage = parent.findViewById(R.id.media_cover_image);
        progressBar = parent.findViewById(R.id.progress_bar);
        moreOptions = (ViewGroup) parent.findViewById(R.id.moreOptions);

        post_detail_layout = (ViewGroup) parent.findViewById(R.id.post_detail_layout);
        user_image = parent.findViewById(R.id.user_image);
        post_heading = parent.findViewById(R.id.post_heading);
        time_and_views_layout = parent.findViewById(R.id.time_and_views_layout);
        artist_name = parent.findViewById(R.id.artist_name);
        post_time = parent.findViewById(R.id.post_time);
        total_views = parent.findViewById(R.id.total_views);
        description = parent.findViewById(R.id.description);
        readMore = parent.findViewById(R.id.read_more);
        like_layout = (ViewGroup) parent.findViewById(R.id.like_layout);
        like_icon = parent.findViewById(R.id.like_icon);
        total_likes = parent.findViewById(R.id.total_likes);
        total_comments_layout = (ViewGroup) parent.findViewById(R.id.total_comments_layout);
        total_comment_icon = parent.findViewById(R.id.total_comment_icon);
        total_comments = parent.findViewById(R.id.total_comments);
        share_layout = (ViewGroup) parent.findViewById(R.id.share_layout);
        share_icon = parent.findViewById(R.id.share_icon);
        videoTimer = parent.findViewById(R.id.videoTimer);
    }

    void onBind(final Result mediaObject, final Activity activity, final int position) {
        // Tagging the row view with its holder lets code that only has the view get back to this
        // holder.
        parent.setTag(this);
        // Set before any request below is enqueued, so the viewPost callback started during this
        // bind compares against this post's id.
        boundPostId = mediaObject.get_id();

        // Only items whose view type is 49 and whose content type is not "advertisement" get the
        // post details and listeners below.
        if(mediaObject.getItemViewType()==49){
            if(mediaObject.getContent_type().equals("advertisement")){
            }
            else {
                post_detail_layout.setVisibility(View.VISIBLE);
                post_heading.setText(mediaObject.getTitle());
                description.setText(mediaObject.getDescription());

                // Line count is only known after layout, so check it once the view is drawn
                description.post(new Runnable() {
                    @Override
                    public void run() {
                        // Three or more rendered lines show the Read more link. INVISIBLE rather
                        // than GONE keeps the link's space, so the row's layout does not shift
                        // between posts.
                        if (description.getLineCount() >= 3) {
                            readMore.setVisibility(View.VISIBLE);
                        } else {
                            readMore.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                HelperClass.setImage(mediaObject.getUser_profile_pic(), user_image, activity, 60, 60);
                // Each bind reports a view to the server. The call is asynchronous and its
                // callback runs after onBind returns, so it reads the views count tag that is set
                // a few statements below.
                viewPost(activity, mediaObject.get_id(), total_views);
                artist_name.setText(mediaObject.getUser_name());
                // An empty creation date skips the time-ago text. Otherwise the string must match
                // the pattern of day name, month, day, year and 12-hour time with an AM/PM marker
                // before it is turned into milliseconds.
                if (!mediaObject.getCreated_at().isEmpty()) {
                    post_time.setText(TimeConversionClass.getTimeAgo(HelperClass.convertDateIntoMills(mediaObject.getCreated_at(), "EE, MMM dd, yyyy hh:mm a"), activity));
                }

                // The views, likes and comments counts arrive as strings and must be decimal
                // integers; a non-numeric value throws NumberFormatException out of onBind.
                total_views.setText(HelperClass.prettyCount(Integer.valueOf(mediaObject.getViews())));
                // The label shows an abbreviated count, so the exact number is kept in the tag for
                // viewPost to increment.
                total_views.setTag(Integer.valueOf(mediaObject.getViews()));
                likeCount = Integer.valueOf(mediaObject.getLike_counts());
                total_likes.setText(HelperClass.prettyCount(likeCount));
                total_comments.setText(HelperClass.prettyCount(Integer.valueOf(mediaObject.getComment_counts())));

                // The icon tag, not the tint, is what the like click handler reads. Status 1 gives
                // "liked", 0 gives "disliked", and any other status leaves the icon and tag as an
                // earlier bind set them.
                if (mediaObject.getLike_status() == 1) {
                    like_icon.setImageResource(R.drawable.ic_like);
                    HelperClass.setVectorImageTint(like_icon, R.color.heart_color, activity);
                    like_icon.setTag("liked");
                }
                else if (mediaObject.getLike_status() == 0) {
                    like_icon.setImageResource(R.drawable.ic_like);
                    HelperClass.setVectorImageTint(like_icon, R.color.white, activity);
                    like_icon.setTag("disliked");
                }

                // Talent posts show their thumbnail. A tap on the media area is forwarded to
                // playPauseIcon, so playback is handled by whatever listener that icon has.
                if (mediaObject.getContent_type().equals("talent")) {
                    HelperClass.setSquareImageBlackPlaceHolder(mediaObject.getThumbnail(), mediaCoverImage, activity);
                    mediaContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playPauseIcon.performClick();
                        }
                    });
                } else if (mediaObject.getContent_type().equals("image")) {
                    // Image posts show the content image itself at 640 by 480. A tap opens it full
                    // screen and reports one more view.
                    HelperClass.setSquareImage(mediaObject.getContent_url(), mediaCoverImage, activity, 640, 480);
                    mediaContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, FullScreenImageViewer.class);
                            intent.putExtra("image", mediaObject.getContent_url());
                            intent.putExtra("from", "server");
                            // The view request is sent before the viewer opens. Its reply still
                            // updates this row's count if the row is bound to the same post when
                            // it arrives.
                            viewPost(activity, mediaObject.get_id(), total_views);
                            activity.startActivity(intent);
                        }
                    });
                }

                // Liking is optimistic. The tint changes at once, but the tag changes only when
                // the server confirms, and restoreLikeTint then repaints from the tag. For
                // example, with tag "disliked" a tap tints the heart and animates it; if the
                // server answers with status false, the tag stays "disliked" and the icon goes
                // back to white.
                like_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guest sessions, marked by the "DUMMYUSER" login type, get a login prompt
                        // instead of a request.
                        if (HelperClass.getLoggedInWith(activity).equals("DUMMYUSER")) {
                            HelperClass.askTologin(activity);
                        }
                        else {
                            // The current tag picks the request: "liked" sends a dislike and
                            // "disliked" sends a like.
                            if (like_icon.getTag().equals("liked")) {
                                dislikePost(activity, mediaObject.get_id(), position, total_likes, like_icon);
                                like_icon.setImageDrawable(activity.getDrawable(R.drawable.ic_like));
                                HelperClass.setVectorImageTint(like_icon, R.color.white, activity);
                            } else if (like_icon.getTag().equals("disliked")) {
                                likePost(activity, mediaObject.get_id(), position, total_likes, like_icon);
                                like_icon.setImageDrawable(activity.getDrawable(R.drawable.ic_like));
                                HelperClass.setVectorImageTint(like_icon, R.color.heart_color, activity);
                                // Both animations start on the same tap. ZoomIn runs for 400 ms at
                                // once, while Pulse waits 400 ms and then plays twice (the first
                                // run plus one repeat) at 400 ms each.
                                YoYo.with(Techniques.Pulse).duration(400).repeat(1).delay(400).playOn(like_icon);
                                YoYo.with(Techniques.ZoomIn).duration(400).playOn(like_icon);
                            } else {
                                // A tag that is neither value is shown as a toast and no request
                                // is sent.
                                HelperClass.toast(activity, like_icon.getTag().toString());
                            }
                        }
                    }
                });

                // Opens comments for this post with its id and list position. The "from" extra
                // names the talent screen or TalentFragment depending on the hosting activity;
                // other activities add no "from" extra.
                total_comments_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (HelperClass.getLoggedInWith(activity).equals("DUMMYUSER")) {
                            HelperClass.askTologin(activity);
                        }
                        else {
                            Intent intent=new Intent(activity, CommentScreen.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("POST_ID", mediaObject.get_id());
                            bundle.putInt("POST_POSITION", position);
                            if (activity instanceof AllTalentScreen) {
                                bundle.putString("from", AllTalentScreen.class.getSimpleName());
                            } else if (activity instanceof HomeScreen) {
                                bundle.putString("from", TalentFragment.class.getSimpleName());
                            }
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    }
                });

                share_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Shares plain text through the system chooser. The text is a fixed
                            // link prefix followed by the post id, with the app name as subject.
                            // Any exception while building or starting the intent is only printed.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                            String shareMessage = "https://www.video-share.example/get/post/"+"shared_id="+mediaObject.get_id();
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            activity.startActivity(Intent.createChooser(shareIntent, "choose one"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Guests get a login prompt. Everyone else gets the options popup anchored to the
                // more-options view, using this post's id, type, thumbnail and owner id.
                moreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (HelperClass.getLoggedInWith(activity).equals("DUMMYUSER")) {
                            HelperClass.askTologin(activity);
                        }
                        else{
                            showPostOptions(moreOptions, activity, mediaObject.get_id(), mediaObject.getContent_type(), mediaObject.getThumbnail(), mediaObject.getUser_id());
                        }
                    }
                });

                readMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the whole description in a simple dialog, since the row's text
                        // view may show only part of it.
                        HelperClass.showSimpleAlertDialog(activity, mediaObject.getDescription(), "dismiss");
                    }
                });

                // The post owner's id decides the target: the viewer's own posts open
                // MyProfileScreen and other posts open ChannelProfileScreen. Both screens receive
                // the post's channel id under CHANNEL_ID.
                user_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (HelperClass.getLoggedInWith(activity).equals("DUMMYUSER")) {
                            HelperClass.askTologin(activity);
                        }
                        else {
                            Intent intent;
                            if (mediaObject.getUser_id().equals(HelperClass.getUserID(activity))) {
                                intent = new Intent(activity, MyProfileScreen.class);
                            } else {
                                intent = new Intent(activity, ChannelProfileScreen.class);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("CHANNEL_ID", mediaObject.getChannel_id());
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    }
                });

                post_heading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The heading and the time-and-views row forward to the avatar's click, so
                        // they share its guest check and profile routing.
                        user_image.performClick();
                    }
                });

                time_and_views_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        user_image.performClick();
                    }
                });
            }
        }
        else {
            // Items of any other view type get no binding, only this toast.
            Toast.makeText(activity, "Show Loading", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds and shows the per-post options popup. The content-type checks run first, but the
     * ownership branch then sets all seven entries, so the visible set depends only on ownership.
     * Owners see watch later and add to playlist; other users also see report and hide. Offline,
     * edit and delete are hidden in both cases.
     */
    private void showPostOptions(View view, final Activity activity, final String post_id, String content_type, final String video_thumbnail, String user_id)
    {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root means the popup content gets no layout params from a parent;
        // the popup's own WRAP_CONTENT size applies.
        View popView = layoutInflater.inflate(R.layout.voxowall_post_pop_up, null);

        ViewGroup watchLater = (ViewGroup) popView.findViewById(R.id.watchLater);
        ViewGroup offline = (ViewGroup) popView.findViewById(R.id.offline);
        ViewGroup addToPlaylist = (ViewGroup) popView.findViewById(R.id.addToPlaylist);
        ViewGroup report = (ViewGroup) popView.findViewById(R.id.report);

        ViewGroup edit = (ViewGroup) popView.findViewById(R.id.edit);
        ViewGroup delete = (ViewGroup) popView.findViewById(R.id.delete);
        ViewGroup hide = (ViewGroup) popView.findViewById(R.id.hide);

        if(content_type.equals("image") || content_type.equals("advertisement")){
            watchLater.setVisibility(View.GONE);
            addToPlaylist.setVisibility(View.GONE);
        }
        else if (content_type.equals("video")){
            watchLater.setVisibility(View.VISIBLE);
        }

        if(user_id.equals(HelperClass.getUserID(activity))){
            watchLater.setVisibility(View.VISIBLE);
            offline.setVisibility(View.GONE);
            addToPlaylist.setVisibility(View.VISIBLE);
            report.setVisibility(View.GONE);
            hide.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }
        else {
            watchLater.setVisibility(View.VISIBLE);
            offline.setVisibility(View.GONE);
            addToPlaylist.setVisibility(View.VISIBLE);
            report.setVisibility(View.VISIBLE);
            hide.setVisibility(View.VISIBLE);
            edit.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }

        // The final true makes the popup focusable. The offsets move it 300 pixels left and 80
        // pixels up from the anchor's bottom-left corner.
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(view, -300, -80);

        watchLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The request is enqueued before the popup closes. The reply is handled later
                // through the activity, not the popup.
                watchLater(activity, post_id);
                popupWindow.dismiss();
            }
        });

        offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(activity, "offline", Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
            }
        });

        addToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The popup is dismissed before the playlist dialog opens, so the two windows are
                // not shown together. The dialog's window background is made transparent so only
                // its own layout is drawn.
                popupWindow.dismiss();
                AddToPlaylistDialog dialog = new AddToPlaylistDialog(activity, post_id, video_thumbnail);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Fetching the reasons shows a loader and, on success, a chooser dialog. The popup
                // is closed right after the request is enqueued.
                getReportReasons(activity, post_id);
                popupWindow.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The position is read at tap time, not at bind time. getAdapterPosition returns
                // RecyclerView.NO_POSITION (-1) when the holder has no current position, and that
                // value is passed on as is.
                askToRemove(activity, post_id, getAdapterPosition());
                popupWindow.dismiss();
            }
        });

        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Like delete, hide asks for confirmation first and carries the adapter position
                // read at tap time.
                askToHide(activity, post_id, getAdapterPosition());
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Loads the report reasons and shows them as a single-choice list. Picking one sends
     * reportPost with that reason's id. Without a network connection only a top alert is shown and
     * no request is made.
     */
    private void getReportReasons(final Activity activity, final String post_id) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiService = ApiServices.apiService().create(ApiInterface.class);
            Call<ReportReasonsModel> call = apiService.getReportReasons(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    0
            );

            call.enqueue(new Callback<ReportReasonsModel>() {
                @Override
                public void onResponse(Call<ReportReasonsModel> call, final Response<ReportReasonsModel> response) {
                    try {
                        HelperClass.hideLoader();
                        // HTTP 401 logs the user out before the body is read. For other non-2xx
                        // codes Retrofit's body() is null, so the status check throws, and the
                        // catch below prints the exception.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        }
                        else if (response.body().getStatus()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Choose Reason");
                            // Names are copied in the server's order, so the index the dialog
                            // reports for a tap maps back to the same entry of the result list.
                            String[] reasons_arr = new String[response.body().getResult().size()];
                            for (int i = 0; i < response.body().getResult().size(); i++) {
                                reasons_arr[i] = response.body().getResult().get(i).getName();
                            }

                            builder.setItems(reasons_arr, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The response is captured as final, so the reason id is
                                    // looked up in the same result list when the user taps, after
                                    // this callback has returned.
                                    reportPost(activity, post_id, response.body().getResult().get(which).getId());
                                }
                            });
                            builder.create().show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ReportReasonsModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection), "", android.R.drawable.ic_dialog_alert);
        }
    }

    /**
     * Sends the chosen reason for this post together with the user's id. Both a success and a
     * refusal show the server's message in a simple dialog.
     */
    private void reportPost(final Activity activity, final String post_id, String reason_id) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiService = ApiServices.apiService().create(ApiInterface.class);
            Call<ReportPostModel> call = apiService.reportPost(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    HelperClass.getUserID(activity),
                    post_id,
                    reason_id
            );

            call.enqueue(new Callback<ReportPostModel>() {
                @Override
                public void onResponse(Call<ReportPostModel> call, Response<ReportPostModel> response) {
                    try {
                        // The loader is hidden first, so it goes away even when reading the body
                        // throws.
                        HelperClass.hideLoader();
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        }
                        else if (response.body().getStatus()) {
                            HelperClass.showSimpleAlertDialog(activity, response.body().getMessage());
                        } else {
                            HelperClass.showSimpleAlertDialog(activity, response.body().getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ReportPostModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection), "", android.R.drawable.ic_dialog_alert);
        }
    }

    /**
     * Adds the post to the user's watch-later list. Success shows a fixed confirmation text; a
     * refusal shows the server's message.
     */
    private void watchLater(final Activity activity, final String post_id) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiService = ApiServices.apiService().create(ApiInterface.class);
            Call<WatchLaterModel> call = apiService.watchLater(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    HelperClass.getUserID(activity),
                    post_id
            );

            call.enqueue(new Callback<WatchLaterModel>() {
                @Override
                public void onResponse(Call<WatchLaterModel> call, retrofit2.Response<WatchLaterModel> response) {
                    try {
                        HelperClass.hideLoader();
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        }
                        else if (response.body().getStatus()) {
                            HelperClass.showSimpleAlertDialog(activity, "You can watch this post later in your library");
                        } else {
                            HelperClass.showSimpleAlertDialog(activity, response.body().getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<WatchLaterModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection), "", android.R.drawable.ic_dialog_alert);
        }
    }

    /**
     * Sends a like without a loader, so the row stays usable while it runs. On success the tag
     * becomes "liked", likeCount goes up and, on HomeScreen with fragment index 1, a broadcast
     * reports the change. The tint is repainted from the tag on every reply and on failure.
     */
    private void likePost(final Activity activity, final String post_id, final int position, final TextView total_likes, final ImageView like_icon) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiInterface apiService = ApiServices.apiService().create(ApiInterface.class);
            Call<LikePostModel> call = apiService.likePost(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    HelperClass.getUserID(activity),
                    post_id
            );

            call.enqueue(new Callback<LikePostModel>() {
                @Override
                public void onResponse(Call<LikePostModel> call, retrofit2.Response<LikePostModel> response) {
                    try {
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        }
                        else if (response.body().getStatus()) {
                            // Tag and count are changed only while this holder still shows the
                            // liked post. If the row was rebound meanwhile, the new post's state
                            // is left alone.
                            if (post_id.equals(boundPostId)) {
                                like_icon.setTag("liked");
                            }
                            // The broadcast carries LIKE_STATUS 1 and the position captured at
                            // bind time. It is sent only when the host is HomeScreen and its
                            // current fragment index is 1.
                            if(activity instanceof HomeScreen && ((HomeScreen)activity).getCurrentFragment() == 1) {
                                Intent intent = new Intent("TALENT_LIKE_DISLIKE");
                                Bundle bundle = new Bundle();
                                bundle.putInt("LIKE_STATUS", 1);
                                bundle.putInt("POST_POSITION", position);
                                intent.putExtras(bundle);
                                activity.sendBroadcast(intent);
                            }
                            // The new count is the stored count plus one, formatted with
                            // prettyCount like the other counts.
                            if (post_id.equals(boundPostId)) {
                                likeCount++;
                                total_likes.setText(HelperClass.prettyCount(likeCount));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Placed after the try block so the tint is repainted from the tag even after
                    // a 401, a false status or a caught exception.
                    restoreLikeTint(activity, post_id, like_icon);
                }

                @Override
                public void onFailure(Call<LikePostModel> call, Throwable t) {
                    restoreLikeTint(activity, post_id, like_icon);
                    t.printStackTrace();
                }
            });
        } else {
            // With no network only the alert appears and no like request is sent.
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection), "", android.R.drawable.ic_dialog_alert);
        }
    }

    /**
     * Mirrors likePost for removing a like. On success the tag becomes "disliked", likeCount goes
     * down, and the broadcast carries LIKE_STATUS 0.
     */
    private void dislikePost(final Activity activity, final String post_id, final int position, final TextView total_likes, final ImageView like_icon) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiInterface apiService = ApiServices.apiService().create(ApiInterface.class);
            Call<LikePostModel> call = apiService.dislikePost(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    HelperClass.getUserID(activity),
                    post_id
            );

            call.enqueue(new Callback<LikePostModel>() {
                @Override
                public void onResponse(Call<LikePostModel> call, retrofit2.Response<LikePostModel> response) {
                    try {
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        }
                        else if (response.body().getStatus()) {
                            // The same boundPostId guard as in likePost keeps a recycled row's tag
                            // untouched.
                            if (post_id.equals(boundPostId)) {
                                like_icon.setTag("disliked");
                            }
                            if(activity instanceof HomeScreen && ((HomeScreen)activity).getCurrentFragment() == 1) {
                                Intent intent = new Intent("TALENT_LIKE_DISLIKE");
                                Bundle bundle = new Bundle();
                                bundle.putInt("LIKE_STATUS", 0);
                                bundle.putInt("POST_POSITION", position);
                                intent.putExtras(bundle);
                                activity.sendBroadcast(intent);
                            }
                            // The stored count is lowered by one and formatted with prettyCount.
                            if (post_id.equals(boundPostId)) {
                                likeCount--;
                                total_likes.setText(HelperClass.prettyCount(likeCount));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs for every response, so a refused dislike turns the icon back to the
                    // heart tint that matches the unchanged "liked" tag.
                    restoreLikeTint(activity, post_id, like_icon);
                }

                @Override
                public void onFailure(Call<LikePostModel> call, Throwable t) {
                    restoreLikeTint(activity, post_id, like_icon);
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection), "", android.R.drawable.ic_dialog_alert);
        }
    }

    private void restoreLikeTint(Activity activity, String post_id, ImageView like_icon) {
        // The tint follows the tag, so the icon matches the last confirmed like state.
        if (post_id.equals(boundPostId)) {
            // Example: after a confirmed like the tag is "liked", so the heart color is applied.
            // After a refused like the tag is still "disliked", so white is applied and the
            // optimistic tint is undone.
            HelperClass.setVectorImageTint(like_icon, "liked".equals(like_icon.getTag()) ? R.color.heart_color : R.color.white, activity);
        }
    }

    /**
     * Reports one view of the post without showing a loader. On a confirmed reply for the post
     * this row still shows, the exact count in the tag is raised by one and the label is
     * re-rendered. Failures are only printed.
     */
    private void viewPost(final Activity activity, final String post_id, final TextView total_views) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiInterface apiService = ApiServices.apiService().create(ApiInterface.class);
            Call<ViewPostModel> call = apiService.viewPost(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    HelperClass.getUserID(activity),
                    post_id
            );

            call.enqueue(new Callback<ViewPostModel>() {
                @Override
                public void onResponse(Call<ViewPostModel> call, retrofit2.Response<ViewPostModel> response) {
                    try {
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        }
                        else if (response.body().getStatus() && post_id.equals(boundPostId)) {
                            // The count kept in the label's tag goes up by one, so a label shown
                            // as 1.9K still counts.
                            total_views.setTag((Integer) total_views.getTag() + 1);
                            // Example: a tag of 12999 becomes 13000, and the label shows
                            // prettyCount(13000). The exact value survives even though the label
                            // is abbreviated.
                            total_views.setText(HelperClass.prettyCount((Integer) total_views.getTag()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ViewPostModel> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection), "", android.R.drawable.ic_dialog_alert);
        }
    }

    private void askToRemove(final Activity activity, final String post_id, final int position) {
        // The confirmation dialog cannot be cancelled by back or outside taps, so only Yes or
        // Cancel closes it. It slides in from the bottom over a transparent background.
        final Dialog mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.dialog_logout_or_random_comfirmations);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);

        ImageView dialog_icon = mDialog.findViewById(R.id.dialog_icon);
        TextView dialog_title = mDialog.findViewById(R.id.dialog_title);
        Button btn_yes = mDialog.findViewById(R.id.yes);
        Button btn_cancel = mDialog.findViewById(R.id.cancel);
        dialog_icon.setImageResource(R.drawable.ic_delete);
        dialog_title.setText(activity.getString(R.string.do_you_want_to_delete_this_post));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the delete request is sent, so a second Yes tap
                // cannot reach this listener while the request is pending.
                mDialog.dismiss();
                deletePost(activity, post_id, position);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Deletes the post without a loader. On success inside HomeScreen it broadcasts the position
     * under a name chosen by the current fragment index: 0 and 2 each have their own action, and
     * other indices or activities send nothing. A refusal or a failure is only printed.
     */
    private void deletePost(final Activity activity, String post_id, final int position) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiInterface apiService = ApiServices.apiService().create(ApiInterface.class);
            Call<RemoveFromPlaylistModel> call = apiService.deleteVideo(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    post_id
            );

            call.enqueue(new Callback<RemoveFromPlaylistModel>() {
                @Override
                public void onResponse(Call<RemoveFromPlaylistModel> call, retrofit2.Response<RemoveFromPlaylistModel> response) {
                    try {
                        // A 401 logs out. A non-2xx body is null, so the status check throws and
                        // the exception is caught and printed.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        }
                        else if (response.body().getStatus()) {
                            if(activity instanceof HomeScreen) {
                                if(((HomeScreen)activity).getCurrentFragment() == 0) {
                                    Intent intent = new Intent("POST_DELETED_FROM_VOXO_WALL");
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("POST_POSITION", position);
                                    intent.putExtras(bundle);
                                    activity.sendBroadcast(intent);
                                }
                                else if (((HomeScreen)activity).getCurrentFragment() == 2) {
                                    Intent intent = new Intent("POST_DELETED_FROM_TRENDING");
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("POST_POSITION", position);
                                    intent.putExtras(bundle);
                                    activity.sendBroadcast(intent);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<RemoveFromPlaylistModel> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection), "", android.R.drawable.ic_dialog_alert);
        }
    }

    private void askToHide(final Activity activity, final String post_id, final int position) {
        // Uses the same confirmation layout as delete, but with a hide icon and the cancel button
        // relabelled with the "no" string.
        final Dialog mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.dialog_logout_or_random_comfirmations);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);

        ImageView dialog_icon = mDialog.findViewById(R.id.dialog_icon);
        // Converts 70 dp to pixels with the screen density. For example, density 3.0 gives 210
        // pixels, which is applied to both sides of the icon. requestLayout makes the new size
        // take effect.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, activity.getResources().getDisplayMetrics());
        dialog_icon.getLayoutParams().height = Math.round(px);
        dialog_icon.getLayoutParams().width = Math.round(px);
        dialog_icon.requestLayout();
        TextView dialog_title = mDialog.findViewById(R.id.dialog_title);
        Button btn_yes = mDialog.findViewById(R.id.yes);
        Button btn_cancel = mDialog.findViewById(R.id.cancel);
        btn_cancel.setText(activity.getString(R.string.no));
        dialog_icon.setImageResource(R.drawable.ic_hide_post);
        dialog_title.setText(activity.getString(R.string.do_you_want_to_hide_this_post));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // As with delete, the dialog closes before the hide request is sent.
                hidePost(activity, post_id, position);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Hides the post for this user with a loader shown. Success broadcasts the position only when
     * HomeScreen is on fragment index 1. A refusal shows the server message through
     * HomeScreen.showMessage, or as a simple dialog in other activities.
     */
    private void hidePost(final Activity activity, String post_id, final int position) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiService = ApiServices.apiService().create(ApiInterface.class);
            Call<HidePostModel> call = apiService.hideVideo(
                    "application/x-www-form-urlencoded",
                    HelperClass.getAuthToken(activity),
                    HelperClass.getUserID(activity),
                    post_id
            );

            call.enqueue(new Callback<HidePostModel>() {
                @Override
                public void onResponse(Call<HidePostModel> call, retrofit2.Response<HidePostModel> response) {
                    try {
                        // Hiding the loader first removes it even when a null body makes the
                        // status check throw.
                        HelperClass.hideLoader();
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        }
                        else if (response.body().getStatus()) {
                            if(activity instanceof HomeScreen && ((HomeScreen)activity).getCurrentFragment() == 1) {
                                Intent intent = new Intent("POST_HIDE_FROM_TALENT");
                                Bundle bundle = new Bundle();
                                bundle.putInt("POST_POSITION", position);
                                intent.putExtras(bundle);
                                activity.sendBroadcast(intent);
                            }
                        } else {
                            if (activity instanceof HomeScreen) {
                                ((HomeScreen)activity).showMessage(response.body().getMessage());
                            } else {
                                HelperClass.showSimpleAlertDialog(activity, response.body().getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<HidePostModel> call, Throwable t) {
                    // A transport failure also removes the loader, but shows the user nothing.
                    HelperClass.hideLoader();
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection), "", android.R.drawable.ic_dialog_alert);
        }
    }
}
