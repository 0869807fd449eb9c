/*
 * Binds one item of a media feed into a reused row and wires the row's taps to screens, dialogs
 * and server calls. onBind first sizes the media box from the item's content type and reported
 * width and height. It then fills either a compact header (advertisement, live stream, radio,
 * YouTube or other link) or the full post header with like, comment, share and options controls.
 * Taps lead to the private helpers below. These make Retrofit calls (like, dislike, view, watch
 * later, report, hide, delete, download link) and report results through UI changes, alerts or
 * broadcasts that depend on which HomeScreen tab is current. The holder keeps likeCount and
 * viewCount as fields, so callbacks started from a bind update the numbers shown in this row.
 */
package com.talmetec.voxo.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetec.voxo.R;
import com.talmetec.voxo.activities.AllVideosScreen;
import com.talmetec.voxo.activities.ChannelProfileScreen;
import com.talmetec.voxo.activities.CommentScreen;
import com.talmetec.voxo.activities.FullScreenImageViewer;
import com.talmetec.voxo.activities.HomeScreen;
import com.talmetec.voxo.activities.MyProfileScreen;
import com.talmetec.voxo.activities.VideoViewerScreen;
import com.talmetec.voxo.activities.YoutubeVideoActivity;
import com.talmetec.voxo.classes.ApiServices;
import com.talmetec.voxo.classes.DownloadVideoAsync;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.classes.MyPlayer;
import com.talmetec.voxo.classes.TimeConversionClass;
import com.talmetec.voxo.dialog.AddToPlaylistDialog;
import com.talmetec.voxo.fragments.home_screen_fragments.SearchFragment;
import com.talmetec.voxo.fragments.home_screen_fragments.TalentFragment;
import com.talmetec.voxo.fragments.home_screen_fragments.TrendingFragment;
import com.talmetec.voxo.fragments.home_screen_fragments.VoxoWallFragment;
import com.talmetec.voxo.interfaces.ApiInterface;
import com.talmetec.voxo.interfaces.MyPlayerListener;
import com.talmetec.voxo.model.get_downloadable_link_model.GetDownloadableLinkModel;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps references to the row's child views, found once in the constructor, so onBind can refill
 * them whenever the RecyclerView reuses the row for another item. Nothing in onBind clears earlier
 * state, so any view a branch does not set keeps its value from the previous item bound to this
 * row.
 */
public class PlayerViewHolder extends RecyclerView.ViewHolder {
    /**
     * The media area views and videoTimer are public and reachable from outside this class. All
     * other views are private and only changed here.
     */
    public AspectRatioFrameLayout mediaContainer;
    public ImageView volumeControl;
    public ImageView play_icon;
    public ImageView mediaCoverImage;
    public ProgressBar progressBar;

    private CardView item_layout;
    private ViewGroup moreOptions;

    //advertisement_detail_layout
    private ViewGroup advertisement_detail_layout;
    /**
     * Views of the compact header, shared by the advertisement, channel_stream, radio_link,
     * youtube_link and random_url branches. Each branch puts different data in them:
     * advertisement_type shows the category for an advertisement, a fixed Live Streaming or Radio
     * Streaming label for streams, and a host name or YouTube label for links.
     */
    private CircleImageView company_logo;
    private TextView advertisement_title;
    private TextView company_name;
    private TextView advertisement_type;
    private TextView advertisement_time;


    //post_detail_layout
    private ViewGroup post_detail_layout;
    /**
     * Views of the full post header, used for every content type the compact branches do not
     * match, such as video and image. The like, comment and share layouts here are the only places
     * this class starts the like, dislike and comment flows.
     */
    private CircleImageView user_image;
    private TextView post_heading;
    private ViewGroup time_and_views_layout;
    private TextView artist_name;
    private TextView post_time;
    private TextView total_views;
    private TextView description;
    private ViewGroup like_layout;
    private ImageView like_icon;
    private TextView total_likes;
    private ViewGroup total_comments_layout;
    private ImageView total_comment_icon;
    private TextView total_comments;
    private ViewGroup share_layout;
    private ImageView share_icon;
    /**
     * Public like the player views; it is found in the constructor, but onBind never sets its
     * text.
     */
    public TextView videoTimer;

    /**
     * The row's root view, kept so onBind can tag it with this holder.
     */
    private View parent;
    /**
     * Counts copied from the item on each bind of a full post. The like, dislike and view
     * callbacks step them by one and reprint them, so the row shows the new figure without
     * reloading the item.
     */
    private int likeCount, viewCount;

    /**
     * The layout given here must contain every id looked up below, because onBind uses these
     * fields without null checks.
     */
    public PlayerViewHolder(View itemView) {
        super(itemView);
        parent = itemView;
        this.item_layout = itemView.findViewById(R.id.item);

        mediaContainer = itemView.findViewById(R.id.media_container);
        volumeControl = itemView.findViewById(R.id.volumeControl);
        play_icon = itemView.findViewById(R.id.play_icon);
        mediaCoverImage = itemView.findViewById(R.id.media_coverImage);
        progressBar = itemView.findViewById(R.id.progress_bar);
        moreOptions = itemView.findViewById(R.id.moreOptions);
        //advertisement_detail_layout
        advertisement_detail_layout = itemView.findViewById(R.id.advertisement_detail_layout);
        company_logo = itemView.findViewById(R.id.company_logo);
        advertisement_title = itemView.findViewById(R.id.advertisement_title);
        company_name = itemView.findViewById(R.id.company_name);
        advertisement_type = itemView.findViewById(R.id.advertisement_type);
        advertisement_time = itemView.findViewById(R.id.advertisement_time);

        //post_detail_layout
        post_detail_layout = itemView.findViewById(R.id.post_detail_layout);
        user_image = itemView.findViewById(R.id.user_image);
        post_heading = itemView.findViewById(R.id.post_heading);
        time_and_views_layout = itemView.findViewById(R.id.time_and_views_layout);
        artist_name = itemView.findViewById(R.id.artist_name);
        post_time = itemView.findViewById(R.id.post_time);
        total_views = itemView.findViewById(R.id.total_views);
        description = itemView.findViewById(R.id.description);
        like_layout = itemView.findViewById(R.id.like_layout);
        like_icon = itemView.findViewById(R.id.like_icon);
        total_likes = itemView.findViewById(R.id.total_likes);
        total_comments_layout = itemView.findViewById(R.id.total_comments_layout);
        total_comment_icon = itemView.findViewById(R.id.total_comment_icon);
        total_comments = itemView.findViewById(R.id.total_comments);
        share_layout = itemView.findViewById(R.id.share_layout);
        share_icon = itemView.findViewById(R.id.share_icon);
        videoTimer = itemView.findViewById(R.id.videoTimer);
    }

    /**
     * Fills the row for one item and replaces the click listeners from the previous bind. position
     * is captured by the like, dislike and comment flows as the item's index. Delete and hide
     * instead read getAdapterPosition when their popup entry is tapped.
     */
    void onBind(Result mediaObject, Activity activity, int position) {
        // With the holder stored as the root's tag, code that holds only the row view can get back
        // to this holder and its public player views through getTag().
        this.parent.setTag(this);
        // 49 marks a regular player item; anything else is the loading item
        if (mediaObject.getItemViewType() == 49) {
            // Video sizing runs only when a height string is present. The width string is then
            // parsed with no check, so a video with a height must also carry a numeric width, or
            // parseInt throws NumberFormatException. A video with no height skips all sizing and
            // keeps the box height from the previous bind.
            if (mediaObject.getContent_type().equals("video") &&
                    mediaObject.getVideo_height() != null && !mediaObject.getVideo_height().isEmpty() ) {
                // Wider than tall: the box takes the video height as dp, capped at 300 dp. For
                // example, 1280x720 gives 300 dp because 720 is over the cap, while 400x240 gives
                // 240 dp.
                if (Integer.parseInt(mediaObject.getVideo_height())<Integer.parseInt(mediaObject.getVideo_width())) {
                    if (Integer.parseInt(mediaObject.getVideo_height())<=300) {
                        // pxFromDp turns the dp figure into pixels and Math.round makes it the int
                        // LayoutParams needs. The cover image always gets the same height as the
                        // container, so the thumbnail covers the player area exactly.
                        mediaContainer.getLayoutParams().height = Math.round(HelperClass.pxFromDp(Integer.parseInt(mediaObject.getVideo_height()), activity));
                        // Writing to the LayoutParams fields in place does not lay the view out
                        // again by itself, so requestLayout follows each height change.
                        mediaContainer.requestLayout();
                        mediaCoverImage.getLayoutParams().height = Math.round(HelperClass.pxFromDp(Integer.parseInt(mediaObject.getVideo_height()), activity));
                        mediaCoverImage.requestLayout();
                    } else {
                        mediaContainer.getLayoutParams().height = Math.round(HelperClass.pxFromDp(300, activity));
                        mediaContainer.requestLayout();
                        mediaCoverImage.getLayoutParams().height = Math.round(HelperClass.pxFromDp(300, activity));
                        mediaCoverImage.requestLayout();
                    }

                } else {
                    // Square or taller: the cap rises to 480 dp. For example, 720x1280 gives 480
                    // dp, and 360x360 reaches this branch because 360 is not less than 360, giving
                    // 360 dp.
                    if (Integer.parseInt(mediaObject.getVideo_height())<=480) {
                        mediaContainer.getLayoutParams().height = Math.round(HelperClass.pxFromDp(Integer.parseInt(mediaObject.getVideo_height()), activity));
                        mediaContainer.requestLayout();
                        mediaCoverImage.getLayoutParams().height = Math.round(HelperClass.pxFromDp(Integer.parseInt(mediaObject.getVideo_height()), activity));
                        mediaCoverImage.requestLayout();
                    } else {
                        mediaContainer.getLayoutParams().height = Math.round(HelperClass.pxFromDp(480, activity));
                        mediaContainer.requestLayout();
                        mediaCoverImage.getLayoutParams().height = Math.round(HelperClass.pxFromDp(480, activity));
                        mediaCoverImage.requestLayout();
                    }
                }
                // CENTER_CROP fills the box without distortion and trims the edges when the
                // thumbnail's ratio differs from the box.
                mediaCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (mediaObject.getContent_type().equals("image")) {
                if (Integer.parseInt(mediaObject.getVideo_height()) <= Integer.parseInt(mediaObject.getVideo_width())) {
                    mediaContainer.getLayoutParams().height = Math.round(HelperClass.pxFromDp(260, activity));
                    mediaContainer.requestLayout();
                    mediaCoverImage.getLayoutParams().height = Math.round(HelperClass.pxFromDp(260, activity));
                    // FIT_XY stretches the picture to the box in both directions, so its aspect
                    // ratio can change.
                    mediaCoverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    mediaCoverImage.requestLayout();
                } else {
                    mediaContainer.getLayoutParams().height = Math.round(HelperClass.pxFromDp(380, activity));
                    mediaContainer.requestLayout();
                    mediaCoverImage.getLayoutParams().height = Math.round(HelperClass.pxFromDp(380, activity));
                    mediaCoverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    mediaCoverImage.requestLayout();
                }
            } else if (
                    mediaObject.getContent_type().equals("youtube_link")
                            || mediaObject.getContent_type().equals("FACEBOOK")
                            || mediaObject.getContent_type().equals("channel_stream")
                            || mediaObject.getContent_type().equals("radio_link")
                            || mediaObject.getContent_type().equals("advertisement")
            ) {
                // Link, stream, radio and advertisement items share a fixed 250 dp box with a
                // stretched cover. A content type matching none of the branches above, and a video
                // without a height, keep the height left by the previous bind.
                mediaContainer.getLayoutParams().height = Math.round(HelperClass.pxFromDp(250, activity));
                mediaContainer.requestLayout();
                mediaCoverImage.getLayoutParams().height = Math.round(HelperClass.pxFromDp(250, activity));
                mediaCoverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                mediaCoverImage.requestLayout();
            }

            // Cleared first so a header listener from the item previously in this row cannot carry
            // over into the advertisement, channel_stream or radio_link branches, which set none
            // of their own.
            advertisement_detail_layout.setOnClickListener(null);
            // Advertisement: compact header with the category as type, no play icon and no options
            // menu. The full post header is removed from layout with GONE rather than only hidden.
            if (mediaObject.getContent_type().equals("advertisement")) {
                advertisement_detail_layout.setVisibility(View.VISIBLE);
                play_icon.setVisibility(View.INVISIBLE);
                post_detail_layout.setVisibility(View.GONE);
                //advertisement_detail_layout
                HelperClass.setSquareImage(mediaObject.getUser_profile_pic(), company_logo, activity, 60, 60);
                HelperClass.setSquareImage(mediaObject.getContent_url(), mediaCoverImage, activity, 640, 320);
                advertisement_title.setText(mediaObject.getTitle());
                company_name.setText(mediaObject.getUser_name());
                advertisement_type.setText(mediaObject.getCategory());
                // created_at must match the pattern EE, MMM dd, yyyy hh:mm a. convertDateIntoMills
                // turns it into milliseconds, and getTimeAgo turns those into a relative label.
                // Every branch uses the same pattern, so a server change to the date format
                // affects all of them.
                advertisement_time.setText(TimeConversionClass.getTimeAgo(HelperClass.convertDateIntoMills(mediaObject.getCreated_at(), "EE, MMM dd, yyyy hh:mm a"), activity));

                mediaContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Releases the shared MyPlayer before the link opens, as the YouTube,
                        // Facebook and packed-link taps also do, so playback does not continue
                        // behind the other screen.
                        MyPlayer.releaseMyPlayer(true);
                        // The advertisement's target link is read from the description field,
                        // while content_url is used above as the cover image.
                        HelperClass.openUrl(mediaObject.getDescription(), activity);
                    }
                });
                moreOptions.setVisibility(View.INVISIBLE);
            } else if (mediaObject.getContent_type().equals("channel_stream")) {
                advertisement_detail_layout.setVisibility(View.VISIBLE);
                company_logo.setVisibility(View.VISIBLE);
                play_icon.setVisibility(View.INVISIBLE);
                post_detail_layout.setVisibility(View.GONE);

                Log.d("CheckImage", "Image: " +mediaObject.getUser_profile_pic());
                HelperClass.setSquareImage(mediaObject.getUser_profile_pic(), company_logo, activity, 60, 60);
                HelperClass.setSquareImage(mediaObject.getThumbnail(), mediaCoverImage, activity);
                advertisement_title.setText(mediaObject.getTitle());
                company_name.setText(mediaObject.getDescription());
                advertisement_type.setText("Live Streaming");
                advertisement_time.setText(TimeConversionClass.getTimeAgo(HelperClass.convertDateIntoMills(mediaObject.getCreated_at(), "EE, MMM dd, yyyy hh:mm a"), activity));

                moreOptions.setVisibility(View.INVISIBLE);


                mediaContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, VideoViewerScreen.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("VIDEO_LINK", mediaObject.getContent_url());
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                });
            } else if (mediaObject.getContent_type().equals("radio_link")) {
                // Radio: the thumbnail serves as both logo and cover, and the options menu is
                // hidden. A tap starts the stream unless the same URL is already playing.
                advertisement_detail_layout.setVisibility(View.VISIBLE);
                company_logo.setVisibility(View.VISIBLE);
                play_icon.setVisibility(View.INVISIBLE);
                post_detail_layout.setVisibility(View.GONE);

                Log.d("CheckImage", "Image: " +mediaObject.getUser_profile_pic());
                HelperClass.setSquareImage(mediaObject.getThumbnail(), company_logo, activity, 60, 60);
                HelperClass.setSquareImage(mediaObject.getThumbnail(), mediaCoverImage, activity);
                advertisement_title.setText(mediaObject.getTitle());
                company_name.setText(mediaObject.getDescription());
                advertisement_type.setText("Radio Streaming");
                advertisement_time.setText(TimeConversionClass.getTimeAgo(HelperClass.convertDateIntoMills(mediaObject.getCreated_at(), "EE, MMM dd, yyyy hh:mm a"), activity));

                moreOptions.setVisibility(View.INVISIBLE);


                mediaContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // streaming_url is read through the MyPlayer class, so this check sees a
                        // stream started from any row. If it is null, playRadioUrl is called. If
                        // it equals this item's URL, only a toast is shown. Any other URL leads to
                        // playRadioUrl with the new link.
                        if (MyPlayer.streaming_url!=null) {
                            if (!MyPlayer.streaming_url.equals(mediaObject.getContent_url())) {
                                playRadioUrl(mediaObject.getContent_url(),
                                        mediaObject.getThumbnail(),
                                        mediaObject.getTitle(),
                                        mediaObject.getDescription(),
                                        activity);
                            } else {
                                HelperClass.toast(activity, "Already Playing the same.");
                            }
                        } else {
                            playRadioUrl(mediaObject.getContent_url(),
                                    mediaObject.getThumbnail(),
                                    mediaObject.getTitle(),
                                    mediaObject.getDescription(),
                                    activity);
                        }

                    }
                });
            } else if (mediaObject.getContent_type().equals("youtube_link")) {
                // youtube_link covers three kinds of link, chosen from content_url: a youtu.be
                // address, a Facebook page address, or any other URL packed together with its
                // thumbnail. Header labels, cover and taps differ for each.
                moreOptions.setVisibility(View.VISIBLE);
                advertisement_detail_layout.setVisibility(View.VISIBLE);
                play_icon.setVisibility(View.INVISIBLE);
                post_detail_layout.setVisibility(View.GONE);
                company_logo.setVisibility(View.VISIBLE);

                //advertisement_detail_layout
                HelperClass.setSquareImage(mediaObject.getUser_profile_pic(), company_logo, activity, 90, 90);
                advertisement_title.setText(mediaObject.getTitle());
                company_name.setText(mediaObject.getUser_name());
                advertisement_time.setText(TimeConversionClass.getTimeAgo(HelperClass.convertDateIntoMills(mediaObject.getCreated_at(), "EE, MMM dd, yyyy hh:mm a"), activity));

                // Guests, whose login type is DUMMYUSER, are sent to askTologin. Signed-in users
                // get the options popup with an empty url. That argument is only used by the
                // offline entry, which showPostOptions shows for video items alone.
                moreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HelperClass.getLoggedInWith(activity).equals("DUMMYUSER")) {
                            HelperClass.askTologin(activity);
                        } else {
                            showPostOptions(moreOptions,
                                    activity,
                                    mediaObject.get_id(),
                                    mediaObject.getContent_type(),
                                    mediaObject.getThumbnail(),
                                    mediaObject.getUser_id(),
                                    "");
                        }
                    }
                });


                // Only links containing youtu.be take this branch. A link in any other YouTube
                // form falls through to the Facebook check and then to the packed-link split.
                if (mediaObject.getContent_url().contains("youtu.be")) {
                    String yotubeId = HelperClass.getYouTubeId(mediaObject.getContent_url());
                    if (yotubeId!=null) {
                        // The cover is the maxresdefault still from the YouTube image service for
                        // the extracted id. When getYouTubeId returns null, setSquareImage is
                        // given null instead.
                        String yoytubeThumbnail = "https://img.youtube.com/vi/" + yotubeId + "/maxresdefault.jpg";
                        HelperClass.setSquareImage(yoytubeThumbnail, mediaCoverImage, activity);
                        Log.d("Yimage", yoytubeThumbnail);
                    } else {
                        HelperClass.setSquareImage(null, mediaCoverImage, activity);
                        Log.d("Yimage", "youtube Id is null");
                    }
                    advertisement_type.setText(activity.getString(R.string.youtube));
                    // A header tap shows the title, description and the time label already on
                    // screen together in one alert.
                    advertisement_detail_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String alertText = "Title: "+mediaObject.getTitle()+"\n\n"+"Description: "+mediaObject.getDescription()+"\n\n"+"Time: "+advertisement_time.getText().toString();
                            HelperClass.showSimpleAlertDialog(activity, alertText);
                        }
                    });


                    mediaContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Playback stops before YoutubeVideoActivity starts, and that screen
                            // receives the raw link as VIDEO_LINK.
                            MyPlayer.releaseMyPlayer(true);
                            Intent intent = new Intent(activity, YoutubeVideoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("VIDEO_LINK", mediaObject.getContent_url());
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    });
                } else {
                    // Only Facebook addresses on the www or m host over https match. The link
                    // itself becomes the title, and a bundled icon replaces the cover.
                    if (mediaObject.getContent_url().contains("https://www.facebook.com/") ||
                    mediaObject.getContent_url().contains("https://m.facebook.com/")) {
                        advertisement_type.setText("facebook");
                        advertisement_title.setText(mediaObject.getContent_url());
                        mediaCoverImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.facebook_icon, activity.getTheme()));
                        mediaContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MyPlayer.releaseMyPlayer(true);
                                HelperClass.openUrl(mediaObject.getContent_url(), activity);
                            }
                        });
                        // The empty listener replaces the null set at the top of the bind. The
                        // header becomes clickable but does nothing on Facebook items.
                        advertisement_detail_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        // the content url holds the link and its thumbnail joined by a separator
                        String[] data = mediaObject.getContent_url().split("voxo%#%thumb");
                        // data[0] is the link and data[1] is the thumbnail. A value with no
                        // separator splits into a single element, and reading data[1] then throws
                        // ArrayIndexOutOfBoundsException, so the separator must be present in this
                        // case.
                        String hostName = HelperClass.getHostName(data[0]);
                        advertisement_type.setText(hostName);
                        HelperClass.setSquareImage(data[1], mediaCoverImage, activity);

                        // The tap opens the link part, data[0], whose host name also labels the
                        // header above.
                        mediaContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MyPlayer.releaseMyPlayer(true);
                                HelperClass.openUrl(data[0], activity);
                            }
                        });
                        advertisement_detail_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String alertText = "Title: "+mediaObject.getTitle()+"\n\n"+"Description: "+mediaObject.getDescription()+"\n\n"+"Time: "+advertisement_time.getText().toString();
                                HelperClass.showSimpleAlertDialog(activity, alertText);
                            }
                        });
                    }
                }

            }
            else if (mediaObject.getContent_type().equals("random_url")) {
                moreOptions.setVisibility(View.GONE);
                advertisement_detail_layout.setVisibility(View.VISIBLE);
                play_icon.setVisibility(View.INVISIBLE);
                post_detail_layout.setVisibility(View.GONE);
                company_logo.setVisibility(View.VISIBLE);

                //advertisement_detail_layout
                HelperClass.setSquareImage(mediaObject.getUser_profile_pic(), company_logo, activity, 90, 90);
                advertisement_title.setText(mediaObject.getTitle());
                company_name.setText(mediaObject.getUser_name());
                advertisement_type.setText(activity.getString(R.string.youtube));
                advertisement_time.setText(TimeConversionClass.getTimeAgo(HelperClass.convertDateIntoMills(mediaObject.getCreated_at(), "EE, MMM dd, yyyy hh:mm a"), activity));

                advertisement_detail_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String alertText = "Title: "+mediaObject.getTitle()+"\nDescription: "+mediaObject.getDescription()+"\nTime: "+advertisement_time.getText().toString();
                        HelperClass.showSimpleAlertDialog(activity, alertText);
                    }
                });

                mediaContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HelperClass.openUrl(mediaObject.getContent_url(), activity);
                    }
                });

                moreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HelperClass.getLoggedInWith(activity).equals("DUMMYUSER")) {
                            HelperClass.askTologin(activity);
                        } else {
                            showPostOptions(moreOptions,
                                    activity,
                                    mediaObject.get_id(),
                                    mediaObject.getContent_type(),
                                    mediaObject.getThumbnail(),
                                    mediaObject.getUser_id(),
                                    "");
                        }
                    }
                });
            } else {
                // Full post header for any type not matched above, such as video or image. The
                // compact header is removed, and the counts are read from the item and also stored
                // in likeCount and viewCount for the callbacks to step.
                post_detail_layout.setVisibility(View.VISIBLE);
                advertisement_detail_layout.setVisibility(View.GONE);
                post_heading.setText(mediaObject.getTitle());
                description.setText(mediaObject.getDescription());
                HelperClass.setImage(mediaObject.getUser_profile_pic(), user_image, activity, 60, 60);
                artist_name.setText(mediaObject.getUser_name());

                post_time.setText(TimeConversionClass.getTimeAgo(HelperClass.convertDateIntoMills(mediaObject.getCreated_at(), "EE, MMM dd, yyyy hh:mm a"), activity));

                viewCount = mediaObject.getViews();
                total_views.setText(HelperClass.prettyCount(viewCount));
                likeCount = mediaObject.getLike_counts();
                total_likes.setText(HelperClass.prettyCount(likeCount));
                total_comments.setText(HelperClass.prettyCount(mediaObject.getComment_counts()));
                // like_icon's tag records the like state as liked or disliked and drives the
                // toggle below. A like status other than 0 or 1 leaves the icon and tag from the
                // previous bind.
                if (mediaObject.getLike_status() == 1) {
                    like_icon.setImageResource(R.drawable.ic_like);
                    like_icon.setTag("liked");
                } else if (mediaObject.getLike_status() == 0) {
                    like_icon.setImageResource(R.drawable.ic_dislike);
                    like_icon.setTag("disliked");
                }
                // Video posts show the play icon over a thumbnail on a black placeholder and
                // always show the options button. A tap records a view and opens a player screen.
                if (mediaObject.getContent_type().equals("video")) {
                    play_icon.setTag("Video");
                    progressBar.setTag("Video");
                    moreOptions.setVisibility(View.VISIBLE);
                    Log.d("TjImageChk", mediaObject.getThumbnail());
                    HelperClass.setSquareImageBlackPlaceHolder(mediaObject.getThumbnail(), mediaCoverImage, activity);
                    play_icon.setVisibility(View.VISIBLE);
                    mediaContainer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            HelperClass.disableEnableClick(mediaContainer);
                            // The screen opened depends on the host. HomeScreen on tab 0 opens
                            // AllVideosScreen with the whole post in the bundle. HomeScreen on any
                            // other tab, or an AllVideosScreen host, opens VideoViewerScreen with
                            // just the link. Any other host opens nothing and records no view.
                            if (activity instanceof HomeScreen) {
                                if (((HomeScreen) activity).getCurrentFragment() == 0) {
                                    Intent intent = new Intent(activity, AllVideosScreen.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("POST_ID", mediaObject.get_id());
                                    bundle.putString("category_id", mediaObject.getCategory_id());
                                    bundle.putString("VIDEO_LINK", mediaObject.getContent_url());
                                    bundle.putString("POST_THUMBNAIL", mediaObject.getThumbnail());
                                    bundle.putString("user_image", mediaObject.getUser_profile_pic());
                                    bundle.putString("POST_TITLE", mediaObject.getTitle());
                                    bundle.putString("USER_NAME", mediaObject.getUser_name());
                                    bundle.putString("POST_TIME", mediaObject.getCreated_at());
                                    bundle.putInt("POST_VIEWS", mediaObject.getViews());
                                    bundle.putString("POST_DESCRIPTION", mediaObject.getDescription());
                                    bundle.putInt("POST_LIKE_COUNT", mediaObject.getLike_counts());
                                    bundle.putInt("LIKE_STATUS", mediaObject.getLike_status());
                                    bundle.putInt("POST_COMMENT_COUNT", mediaObject.getComment_counts());
                                    bundle.putString("POST_USER_ID", mediaObject.getUser_id());
                                    bundle.putString("VIDEO_HEIGHT", mediaObject.getVideo_height());
                                    bundle.putString("VIDEO_WIDTH", mediaObject.getVideo_width());
                                    intent.putExtras(bundle);
                                    // viewPost is only queued here. Its reply arrives on its own
                                    // schedule, so the view count in this row is updated
                                    // separately from the screen change.
                                    viewPost(activity, mediaObject.get_id(), total_views);
                                    activity.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(activity, VideoViewerScreen.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("VIDEO_LINK", mediaObject.getContent_url());
                                    intent.putExtras(bundle);
                                    viewPost(activity, mediaObject.get_id(), total_views);
                                    activity.startActivity(intent);
                                }
                            } else if (activity instanceof AllVideosScreen) {
                                Intent intent = new Intent(activity, VideoViewerScreen.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("VIDEO_LINK", mediaObject.getContent_url());
                                intent.putExtras(bundle);
                                viewPost(activity, mediaObject.get_id(), total_views);
                                activity.startActivity(intent);
                            }
                        }
                    });

                } else if (mediaObject.getContent_type().equals("image")) {
                    // Image posts use the full picture as cover. A tap records a view and opens
                    // FullScreenImageViewer, with from set to server so it loads the image from
                    // content_url.
                    play_icon.setVisibility(View.INVISIBLE);

                    HelperClass.setSquareImage(mediaObject.getContent_url(), mediaCoverImage, activity);
                    mediaContainer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, FullScreenImageViewer.class);
                            intent.putExtra("image", mediaObject.getContent_url());
                            intent.putExtra("from", "server");

                            viewPost(activity, mediaObject.get_id(), total_views);
                            activity.startActivity(intent);
                        }
                    });
                    // For the owner's own image, showPostOptions would leave every entry hidden,
                    // so the button stays hidden rather than opening an empty popup. Other users'
                    // images get report and hide.
                    if (mediaObject.getUser_id().equals(HelperClass.getUserID(activity))) {
                        moreOptions.setVisibility(View.GONE);
                    } else {
                        moreOptions.setVisibility(View.VISIBLE);
                    }
                }

                // The icon flips at once, before the server replies. The tag changes only in the
                // success callback, so until that reply arrives, another tap sends the same
                // request again. A failed reply leaves the flipped icon and the old tag.
                like_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HelperClass.getLoggedInWith(activity).equals("DUMMYUSER")) {
                            HelperClass.askTologin(activity);
                        } else {
                            if (like_icon.getTag().equals("liked")) {
                                dislikePost(activity, mediaObject.get_id(), position, total_likes, like_icon);
                                like_icon.setImageDrawable(activity.getDrawable(R.drawable.ic_dislike));
                            } else if (like_icon.getTag().equals("disliked")) {
                                likePost(activity, mediaObject.get_id(), position, total_likes, like_icon);
                                like_icon.setImageDrawable(activity.getDrawable(R.drawable.ic_like));
                                // Two animations start together on a like: a 400 ms ZoomIn at
                                // once, and a 400 ms Pulse delayed by 400 ms and repeated once.
                                YoYo.with(Techniques.Pulse).duration(400).repeat(1).delay(400).playOn(like_icon);
                                YoYo.with(Techniques.ZoomIn).duration(400).playOn(like_icon);
                            } else {
                                HelperClass.toast(activity, like_icon.getTag().toString());
                            }
                        }
                    }
                });

                // CommentScreen gets the post id, the bind position and the simple class name of
                // the source. HomeScreen tabs 0, 1 and 2 map to VoxoWallFragment, TalentFragment
                // and TrendingFragment. Any host that is not HomeScreen maps to SearchFragment.
                // Other HomeScreen tabs put no from value.
                total_comments_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HelperClass.getLoggedInWith(activity).equals("DUMMYUSER")) {
                            HelperClass.askTologin(activity);
                        } else {
                            Intent intent = new Intent(activity, CommentScreen.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("POST_ID", mediaObject.get_id());
                            bundle.putInt("POST_POSITION", position);
                            if (activity instanceof HomeScreen) {
                                if (((HomeScreen) activity).getCurrentFragment() == 0) {
                                    bundle.putString("from", VoxoWallFragment.class.getSimpleName());
                                } else if (((HomeScreen) activity).getCurrentFragment() == 1) {
                                    bundle.putString("from", TalentFragment.class.getSimpleName());
                                } else if (((HomeScreen) activity).getCurrentFragment() == 2) {
                                    bundle.putString("from", TrendingFragment.class.getSimpleName());
                                }
                            } else {
                                bundle.putString("from", SearchFragment.class.getSimpleName());
                            }
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    }
                });

                // Shares a plain-text link made of a fixed base address plus shared_id and the
                // post id, with the title as subject, through the system chooser. Any exception,
                // for example no app able to receive, is only printed.
                share_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String shared_by_user_name = HelperClass.getUserName(activity);
                            String mediaType = mediaObject.getContent_type();
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                            // Add data to the intent, the receiving app will decide what to do with it.
                            share.putExtra(Intent.EXTRA_SUBJECT, mediaObject.getTitle());
                            String share_url = "https://www.share-host.example/get/post/";
                            String data = "shared_id="+mediaObject.get_id();

                            share.putExtra(Intent.EXTRA_TEXT, share_url.concat(data));

                            activity.startActivity(Intent.createChooser(share, "Share link!"));
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Unlike the compact branches, full posts pass content_url as the url argument to
                // the options popup.
                moreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HelperClass.getLoggedInWith(activity).equals("DUMMYUSER")) {
                            HelperClass.askTologin(activity);
                        } else {
                            showPostOptions(moreOptions,
                                    activity,
                                    mediaObject.get_id(),
                                    mediaObject.getContent_type(),
                                    mediaObject.getThumbnail(),
                                    mediaObject.getUser_id(),
                                    mediaObject.getContent_url());
                        }
                    }
                });

                // Tapping the description shows its full text in an alert with a dismiss button.
                description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HelperClass.showSimpleAlertDialog(activity, mediaObject.getDescription(), "dismiss");
                    }
                });
                // Guests go to login. Otherwise the owner's own post opens MyProfileScreen and
                // anyone else's opens ChannelProfileScreen. Both receive the post's channel id as
                // CHANNEL_ID.
                user_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HelperClass.getLoggedInWith(activity).equals("DUMMYUSER")) {
                            HelperClass.askTologin(activity);
                        } else {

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

                // The heading and the time-and-views line forward their taps to user_image, so all
                // three follow the same login check and choice of profile screen.
                post_heading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        user_image.performClick();
                    }
                });

                time_and_views_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        user_image.performClick();
                    }
                });
            }

        } else {
            // Items of any other view type are not bound; only a short toast is shown, and the row
            // keeps the views and listeners of its previous item.
            Toast.makeText(activity, "Show Loading", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts the bitmap into the shared MediaStore images collection under the title Title and
     * parses the returned string into a Uri. insertImage returns null when the insert fails, and
     * Uri.parse then throws NullPointerException.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Builds and shows the options popup anchored to the given view, choosing entries from
     * ownership and content type, and wires each entry to its action. Report and hide appear only
     * for other users' posts, and offline appears only for another user's video.
     */
    private void showPostOptions(View anchor, Activity activity, String post_id, String content_type, String video_thumbnail, String user_id, String url) {

        // inflate the custom popup layout
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root params are dropped and the popup's size
        // comes from the WRAP_CONTENT values given to PopupWindow.
        View popUpView = inflater.inflate(R.layout.voxowall_post_pop_up, null);

        ViewGroup watchLater = popUpView.findViewById(R.id.watchLater);
        ViewGroup offline = popUpView.findViewById(R.id.offline);
        ViewGroup addToPlaylist = popUpView.findViewById(R.id.addToPlaylist);
        ViewGroup report = popUpView.findViewById(R.id.report);
        ViewGroup edit = popUpView.findViewById(R.id.edit);
        ViewGroup delete = popUpView.findViewById(R.id.delete);
        ViewGroup hide = popUpView.findViewById(R.id.hide);

        // The owner's own posts never offer report, hide or offline. For example, the owner's
        // video shows watch later and add to playlist only, while someone else's video shows watch
        // later, offline, add to playlist, report and hide.
        if (user_id.equals(HelperClass.getUserID(activity))) {
            edit.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            watchLater.setVisibility(View.VISIBLE);
            offline.setVisibility(View.GONE);
            addToPlaylist.setVisibility(View.VISIBLE);
            report.setVisibility(View.GONE);
            hide.setVisibility(View.GONE);

            // Images drop both watch later and playlist, and YouTube links keep watch later but
            // drop playlist. Other types keep the defaults set just above.
            if (content_type.equals("image")) {
                watchLater.setVisibility(View.GONE);
                addToPlaylist.setVisibility(View.GONE);
            } else if (content_type.equals("video")) {
                watchLater.setVisibility(View.VISIBLE);
            } else if (content_type.equals("youtube_link")) {
                watchLater.setVisibility(View.VISIBLE);
                addToPlaylist.setVisibility(View.GONE);
            }
        } else {
            edit.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            watchLater.setVisibility(View.VISIBLE);
            offline.setVisibility(View.GONE);
            addToPlaylist.setVisibility(View.VISIBLE);
            report.setVisibility(View.VISIBLE);
            hide.setVisibility(View.VISIBLE);
            if (content_type.equals("image")) {
                watchLater.setVisibility(View.GONE);
                addToPlaylist.setVisibility(View.GONE);
            } else if (content_type.equals("video")) {
                watchLater.setVisibility(View.VISIBLE);
                offline.setVisibility(View.VISIBLE);
            } else if (content_type.equals("youtube_link")) {
                watchLater.setVisibility(View.VISIBLE);
                addToPlaylist.setVisibility(View.GONE);
            }
        }

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Created focusable, so the popup takes focus and receives key events such as back.
        PopupWindow popupWindow = new PopupWindow(popUpView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Shown below the anchor and shifted 220 pixels left and 20 up. The offsets are raw
        // pixels, so their visual size varies with screen density.
        popupWindow.showAsDropDown(anchor, -220, -20);


        // Each entry starts its action and then dismisses the popup. Add to playlist dismisses
        // first and then opens its dialog.
        watchLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watchLater(activity, post_id);
                popupWindow.dismiss();
            }
        });

        offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one download may run at a time. While the helper reports one in progress,
                // an alert is shown instead of the download confirmation.
                if (HelperClass.getIsDownloadingVideo(activity)) {
                    HelperClass.showSimpleAlertDialog(activity, "Please try after completion of previous download request.");
                } else {
                    askToDownload(activity, url, post_id);
                }
                popupWindow.dismiss();
            }
        });

        addToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                AddToPlaylistDialog addToPlaylistDialog = new AddToPlaylistDialog(activity, post_id, video_thumbnail);
                // The dialog window's background is made transparent, so only the dialog's own
                // layout is drawn around its content.
                addToPlaylistDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addToPlaylistDialog.show();
            }
        });



        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getReportReasons(activity, post_id);
                popupWindow.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read when the entry is tapped, so it reflects inserts and
                // removals since the bind. It is NO_POSITION (-1) if the row has left the adapter,
                // and that value is then passed on as the post position.
                askToRemove(activity, post_id, getAdapterPosition());
                popupWindow.dismiss();
            }
        });

        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askToHide(activity, post_id, getAdapterPosition());
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Fetches report reasons behind a loader and lists their names in a dialog. Picking one calls
     * reportPost with the id of the reason at the same index.
     */
    private void getReportReasons(Activity activity, String post_id) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            // The form Content-Type header and the auth token lead the arguments here, as in every
            // other call of this class except getDownloadableLink.
            ApiServices.apiService().create(ApiInterface.class).getReportReasons("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), 0).enqueue(new Callback<ReportReasonsModel>() {
                @Override
                public void onResponse(Call<ReportReasonsModel> call, final Response<ReportReasonsModel> response) {
                    try {
                        HelperClass.hideLoader();
                        // A 401 reply means the token was not accepted; logOutDueToUnauthorization
                        // handles it and nothing else runs. Every callback in this class checks
                        // for 401 this way before reading the body.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        } else {
                            // Retrofit gives a null body for non-2xx replies other than 401.
                            // Reading it throws here, and the catch only prints, so such replies
                            // end silently with the loader already hidden.
                            if (response.body().getStatus()) {
                                android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("Choose Reason");
                                // Names are copied in list order, so the dialog's index which
                                // later picks the matching id from the same result list. For
                                // example, tapping the third name reports with the id at index 2.
                                String[] reasons = new String[response.body().getResult().size()];
                                for(int i=0; i<response.body().getResult().size(); i++) {
                                    reasons[i] = response.body().getResult().get(i).getName();
                                }

                                builder.setItems(reasons, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        reportPost(activity, post_id, response.body().getResult().get(which).getId());
                                        // The 'which' argument contains the index position
                                        // of the selected item
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ReportReasonsModel> call, Throwable t) {
                    // The loader is hidden on failure as well as on response, so it does not stay
                    // on screen after a network error.
                    HelperClass.hideLoader();
                    t.printStackTrace();
                }
            });
        } else {
            // With no connection, no request is sent and a top alert asks the user to check the
            // connection. The other network helpers below do the same.
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection),
                    "",  android.R.drawable.ic_dialog_alert);
        }
    }

    /**
     * Sends the report with the user id, post id and chosen reason id. Either status shows the
     * server's message in an alert.
     */
    private void reportPost(Activity activity, String post_id, String reason_id) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiServices.apiService().create(ApiInterface.class).reportPost("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), HelperClass.getUserID(activity), post_id, reason_id).enqueue(new Callback<ReportPostModel>() {
                @Override
                public void onResponse(Call<ReportPostModel> call, Response<ReportPostModel> response) {
                    try {
                        HelperClass.hideLoader();
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        } else {
                            if (response.body().getStatus()) {
                                HelperClass.showSimpleAlertDialog(activity, response.body().getMessage());
                            } else {
                                HelperClass.showSimpleAlertDialog(activity, response.body().getMessage());
                            }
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
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection),
                    "",  android.R.drawable.ic_dialog_alert);
        }
    }

    /**
     * Adds the post to the user's watch-later list behind a loader. Success shows a fixed library
     * message, and a false status shows the server's message.
     */
    private void watchLater(Activity activity, String post_id) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiServices.apiService().create(ApiInterface.class).watchLater("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), HelperClass.getUserID(activity), post_id).enqueue(new Callback<WatchLaterModel>() {
                @Override
                public void onResponse(Call<WatchLaterModel> call, Response<WatchLaterModel> response) {
                    try {
                        HelperClass.hideLoader();
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        } else {
                            if (response.body().getStatus()) {
                                HelperClass.showSimpleAlertDialog(activity, "You can watch this post later in your library");
                            } else {
                                HelperClass.showSimpleAlertDialog(activity, response.body().getMessage());
                            }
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
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection),
                    "",  android.R.drawable.ic_dialog_alert);
        }
    }

    /**
     * Runs with no loader, so the row stays usable while the request is pending. On success the
     * tag becomes liked, and on HomeScreen tab 0 a POST_LIKE_DISLIKE broadcast carries status 1
     * and the bind position to its listeners.
     */
    private void likePost(Activity activity, String post_id, int position, TextView total_likes, ImageView like_icon) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiServices.apiService().create(ApiInterface.class).likePost("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), HelperClass.getUserID(activity), post_id).enqueue(new Callback<LikePostModel>() {
                @Override
                public void onResponse(Call<LikePostModel> call, Response<LikePostModel> response) {
                    try {
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        } else {
                            if (response.body().getStatus()) {
                                like_icon.setTag("liked");
                                if (activity instanceof HomeScreen) {
                                    if (((HomeScreen) activity).getCurrentFragment() == 0) {
                                        Intent intent = new Intent("POST_LIKE_DISLIKE");
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("LIKE_STATUS", 1);
                                        bundle.putInt("POST_POSITION", position);
                                        intent.putExtras(bundle);
                                        activity.sendBroadcast(intent);
                                    }
                                }
                                // The bound count goes up by one and is shown through prettyCount.
                                total_likes.setText(HelperClass.prettyCount(++likeCount));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<LikePostModel> call, Throwable t) {
                    // A failed call changes nothing here, so the icon flipped by the tap stays
                    // while the tag and count keep their old values.
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection),
                    "",  android.R.drawable.ic_dialog_alert);
        }
    }

    /**
     * Mirrors likePost. Success sets the tag to disliked, broadcasts status 0 on tab 0, and lowers
     * the count; for example, likeCount 5 shows 4 once the reply succeeds.
     */
    private void dislikePost(Activity activity, String post_id, int position, TextView total_likes, ImageView like_icon) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiServices.apiService().create(ApiInterface.class).dislikePost("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), HelperClass.getUserID(activity), post_id).enqueue(new Callback<LikePostModel>() {
                @Override
                public void onResponse(Call<LikePostModel> call, Response<LikePostModel> response) {
                    try {
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        } else {
                            if (response.body().getStatus()) {
                                like_icon.setTag("disliked");
                                if (activity instanceof HomeScreen) {
                                    if (((HomeScreen) activity).getCurrentFragment() == 0) {
                                        Intent intent = new Intent("POST_LIKE_DISLIKE");
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("LIKE_STATUS", 0);
                                        bundle.putInt("POST_POSITION", position);
                                        intent.putExtras(bundle);
                                        activity.sendBroadcast(intent);
                                    }
                                }
                                // The bound count goes down by one, as in likePost.
                                total_likes.setText(HelperClass.prettyCount(--likeCount));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<LikePostModel> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection),
                    "",  android.R.drawable.ic_dialog_alert);
        }
    }

    /**
     * Records one view of the post for the current user. It shows no loader and no message; it
     * only updates the count on success and prints errors otherwise.
     */
    private void viewPost(Activity activity, String post_id, TextView total_views) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiServices.apiService().create(ApiInterface.class).viewPost("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), HelperClass.getUserID(activity), post_id).enqueue(new Callback<ViewPostModel>() {
                @Override
                public void onResponse(Call<ViewPostModel> call, Response<ViewPostModel> response) {
                    try {
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        } else {
                            if (response.body().getStatus()) {
                                // The bound view count goes up by one. This runs only after the
                                // server accepts the view, which can be after the next screen has
                                // opened.
                                total_views.setText(HelperClass.prettyCount(++viewCount));
                            }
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
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection),
                    "",  android.R.drawable.ic_dialog_alert);
        }
    }


    /**
     * Confirmation dialog built from the shared confirmation layout with the delete icon and
     * title. Yes calls deletePost with the position read when the popup entry was tapped.
     */
    private void askToRemove(Activity activity, String post_id, int position) {
            final Dialog mDialog = new Dialog(activity);
            mDialog.setContentView(R.layout.dialog_logout_or_random_comfirmations);
            mDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, so back and outside taps do nothing and the two buttons are the only
            // way out.
            mDialog.setCancelable(false);
            ImageView dialog_icon = (ImageView) mDialog.findViewById(R.id.dialog_icon);
            TextView dialog_title = (TextView) mDialog.findViewById(R.id.dialog_title);


            Button yes = (Button) mDialog.findViewById(R.id.yes);

            Button cancel = (Button) mDialog.findViewById(R.id.cancel);

            dialog_icon.setImageResource(R.drawable.ic_delete);
            dialog_title.setText(activity.getString(R.string.do_you_want_to_delete_this_post));

            // The dialog is dismissed before deletePost runs, so it is gone even when there is no
            // connection and the top alert appears instead.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Close dialog
                    mDialog.dismiss();
                    deletePost(activity, post_id, position);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Close dialog
                    mDialog.dismiss();
                }
            });

            mDialog.show();
    }

    /**
     * Deletes the post on the server. On success it broadcasts POST_DELETED_FROM_VOXO_WALL on
     * HomeScreen tab 0 or POST_DELETED_FROM_TRENDING on tab 2, with the position. Other tabs,
     * other hosts and a false status send nothing, and no loader is shown.
     */
    private void deletePost(Activity activity, String post_id, int position) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiServices.apiService().create(ApiInterface.class).deleteVideo("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), post_id).enqueue(new Callback<RemoveFromPlaylistModel>() {
                @Override
                public void onResponse(Call<RemoveFromPlaylistModel> call, Response<RemoveFromPlaylistModel> response) {
                    try {
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        } else {
                            if (response.body().getStatus()) {
                                if (activity instanceof HomeScreen) {
                                    if (((HomeScreen) activity).getCurrentFragment() == 0) {
                                        Intent intent = new Intent("POST_DELETED_FROM_VOXO_WALL");
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("POST_POSITION", position);
                                        intent.putExtras(bundle);
                                        activity.sendBroadcast(intent);
                                    } else if (((HomeScreen) activity).getCurrentFragment() == 2) {
                                        Intent intent = new Intent("POST_DELETED_FROM_TRENDING");
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("POST_POSITION", position);
                                        intent.putExtras(bundle);
                                        activity.sendBroadcast(intent);
                                    }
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
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection),
                    "",  android.R.drawable.ic_dialog_alert);
        }
    }

    /**
     * Same confirmation as askToRemove, with the hide icon enlarged to 70 dp square and the cancel
     * button relabelled no. Yes calls hidePost.
     */
    private void askToHide(Activity activity, String post_id, int position) {
        final Dialog mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.dialog_logout_or_random_comfirmations);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        ImageView dialog_icon = (ImageView) mDialog.findViewById(R.id.dialog_icon);
        // applyDimension converts 70 dp to pixels for this display. For example, at density 2.0 it
        // gives 140 px, which is rounded and used as both width and height.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, activity.getResources().getDisplayMetrics());
        dialog_icon.getLayoutParams().height = Math.round(px);
        dialog_icon.getLayoutParams().width = Math.round(px);
        dialog_icon.requestLayout();
        TextView dialog_title = (TextView) mDialog.findViewById(R.id.dialog_title);


        Button yes = (Button) mDialog.findViewById(R.id.yes);

        Button cancel = (Button) mDialog.findViewById(R.id.cancel);
        cancel.setText(activity.getString(R.string.no));

        dialog_icon.setImageResource(R.drawable.ic_hide_post);
        dialog_title.setText(activity.getString(R.string.do_you_want_to_hide_this_post));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Close dialog
                mDialog.dismiss();
                hidePost(activity, post_id, position);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Close dialog
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Hides the post for this user behind a loader. Success broadcasts on HomeScreen tab 0 or 2 as
     * deletePost does, or calls removePost directly on an AllVideosScreen host. A false status
     * sends the message to HomeScreen's showMessage, or to an alert on other hosts.
     */
    private void hidePost(Activity activity, String post_id, int position) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiServices.apiService().create(ApiInterface.class).hideVideo("application/x-www-form-urlencoded", HelperClass.getAuthToken(activity), HelperClass.getUserID(activity), post_id).enqueue(new Callback<HidePostModel>() {
                @Override
                public void onResponse(Call<HidePostModel> call, Response<HidePostModel> response) {
                    try {
                        HelperClass.hideLoader();
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        } else {
                            if (response.body().getStatus()) {
                                if (activity instanceof HomeScreen) {
                                    if (((HomeScreen) activity).getCurrentFragment() == 0) {
                                        Intent intent = new Intent("POST_HIDE_FROM_VOXO_WALL");
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("POST_POSITION", position);
                                        intent.putExtras(bundle);
                                        activity.sendBroadcast(intent);
                                    } else if (((HomeScreen) activity).getCurrentFragment() == 2) {
                                        Intent intent = new Intent("POST_HIDE_FROM_TRENDING");
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("POST_POSITION", position);
                                        intent.putExtras(bundle);
                                        activity.sendBroadcast(intent);
                                    }
                                } else if (activity instanceof AllVideosScreen) {
                                    ((AllVideosScreen) activity).removePost(position);
                                }
                            } else if (activity instanceof HomeScreen) {
                                ((HomeScreen) activity).showMessage(response.body().getMessage());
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
                    HelperClass.hideLoader();
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection),
                    "",  android.R.drawable.ic_dialog_alert);
        }
    }

    /**
     * Same confirmation pattern with the offline icon and a no button. Yes asks the server for a
     * download link by post id.
     */
    private void askToDownload(Activity activity, String url, String video_id) {
        final Dialog mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.dialog_logout_or_random_comfirmations);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        ImageView dialog_icon = (ImageView) mDialog.findViewById(R.id.dialog_icon);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, activity.getResources().getDisplayMetrics());

        dialog_icon.getLayoutParams().height = Math.round(px);
        dialog_icon.getLayoutParams().width = Math.round(px);
        dialog_icon.requestLayout();
        TextView dialog_title = (TextView) mDialog.findViewById(R.id.dialog_title);


        Button yes = (Button) mDialog.findViewById(R.id.yes);

        Button cancel = (Button) mDialog.findViewById(R.id.cancel);
        cancel.setText(activity.getString(R.string.no));

        dialog_icon.setImageResource(R.drawable.ic_offline);
        dialog_title.setText(activity.getString(R.string.do_you_want_to_downalod_this_post));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Close dialog
                mDialog.dismiss();
                getDownloadableLink(activity, video_id);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Close dialog
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Requests a download URL using only the post id, without the header and token the other calls
     * send. The reply is then handled behind a loader.
     */
    private void getDownloadableLink(Activity activity, String post_id) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiServices.apiService().create(ApiInterface.class).getDownloadableLink(post_id).enqueue(new Callback<GetDownloadableLinkModel>() {
                @Override
                public void onResponse(Call<GetDownloadableLinkModel> call, Response<GetDownloadableLinkModel> response) {
                    try {
                        HelperClass.hideLoader();
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity);
                        } else {
                            if (response.body().getStatus()) {
                                // WRITE_EXTERNAL_STORAGE is checked before downloading. Without
                                // it, HomeScreen is handed the URL to request the permission
                                // itself, and other hosts get the settings prompt from
                                // permissionRequired.
                                if (ActivityCompat.checkSelfPermission(activity,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                        PackageManager.PERMISSION_GRANTED) {

                                    // Nothing is called on the new object after construction, so
                                    // any download work it does starts from its constructor.
                                    new DownloadVideoAsync(activity, response.body().getResult().getDownload_url());

                                } else {
                                    if (activity instanceof HomeScreen) {
                                        ((HomeScreen) activity).checkDownloadingRequiredPermission(response.body().getResult().getDownload_url());
                                    } else {
                                        permissionRequired(activity);
                                    }
                                }

                              Log.d("DownloadingLink", response.body().getResult().getDownload_url());
                            } else if (activity instanceof HomeScreen) {
                                ((HomeScreen) activity).showMessage(response.body().getMessage());
                            } else {
                                HelperClass.showSimpleAlertDialog(activity, response.body().getMessage());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(Call<GetDownloadableLinkModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.showTopAlert(activity, activity.getString(R.string.check_internet_connection),
                    "",  android.R.drawable.ic_dialog_alert);
        }
    }

    /**
     * Says storage permission is needed. OK opens this app's details page in system settings,
     * using a package URI built from the app's package name. Ignore only closes the dialog.
     */
    private void permissionRequired(Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setMessage("Storage permission is required for this action!");
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Starts streaming the link with a new MyPlayer and then shows a toast.
     */
    private void playRadioUrl(String link, String thumbnail, String title, String description, Activity activity) {

        Log.d("tjCheck", "Url: "+link);
        // Each call builds a fresh MyPlayer. The listener ignores messages and state changes, so
        // this row gives no feedback on stream errors.
        new MyPlayer(activity, link , thumbnail, title, description, new MyPlayerListener() {
            @Override
            public void message(String msg) {

            }

            @Override
            public void onPlayerStateChanged(Boolean playWhenReady, int playbackState) {

            }
        }).initializePlayer();
        // The toast appears as soon as initializePlayer returns, before any confirmation that
        // playback has begun.
        HelperClass.toast(activity, "Radio streaming started.");

    }
}
