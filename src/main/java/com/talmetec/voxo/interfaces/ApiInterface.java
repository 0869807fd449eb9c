/*
 * Declares the app's HTTP API as a Retrofit service interface: each method ties one endpoint path
 * to a typed Call whose response body is converted into the named model class. The path is
 * relative to the base URL of the Retrofit instance that creates the implementation. Most methods
 * send form-encoded POST fields, some send multipart bodies with a file part, and a few are GETs
 * with no arguments. Calling a method only builds a request; nothing reaches the network until the
 * returned Call is executed or enqueued, and each Call runs once unless it is cloned. The
 * interface holds no state, so callers supply the Content-Type and Authorization header values on
 * every call that declares them.
 */
package com.talmetec.voxo.interfaces;

import com.talmetec.voxo.model.add_to_playlist_model.AddToPlaylistModel;
import com.talmetec.voxo.model.all_comments_model.GetAllCommentsModel;
import com.talmetec.voxo.model.all_replies_model.GetAllRepliesModel;
import com.talmetec.voxo.model.audio_list_model.AudioListModel;
import com.talmetec.voxo.model.categories_model.CategoriesModel;
import com.talmetec.voxo.model.channel_detail_model.ChannelDetialModel;
import com.talmetec.voxo.model.contact_us_model.ContactModel;
import com.talmetec.voxo.model.create_channel.CreateChannelModel;
import com.talmetec.voxo.model.create_playlist_model.CreatePlayListModel;
import com.talmetec.voxo.model.deactivate_account_model.DeactivateAccountModel;
import com.talmetec.voxo.model.default_user_model.DefaultUserModel;
import com.talmetec.voxo.model.edit_profile_model.EditProfileModel;
import com.talmetec.voxo.model.forgot_password_model.ForgotPasswordModel;
import com.talmetec.voxo.model.generate_stream_thumb_model.GenerateLiveStreamThumbModel;
import com.talmetec.voxo.model.get_audio_categories_model.AudioCategoriesListModel;
import com.talmetec.voxo.model.get_downloadable_link_model.GetDownloadableLinkModel;
import com.talmetec.voxo.model.get_stream_comments.GetStreamCommentsModel;
import com.talmetec.voxo.model.get_streaming_views_model.GetStreamingViewsModel;
import com.talmetec.voxo.model.get_versionname_model.GetVersionNameModel;
import com.talmetec.voxo.model.getplaylist_model.GetPlayListModel;
import com.talmetec.voxo.model.help_videos_model.HelpVideosModel;
import com.talmetec.voxo.model.hide_post_model.HidePostModel;
import com.talmetec.voxo.model.home_list_model.HomeListingModel;
import com.talmetec.voxo.model.introduction_model.IntroductionModel;
import com.talmetec.voxo.model.join_live_streaming.JoinLiveStreaming;
import com.talmetec.voxo.model.leave_stream_model.LeaveStreamModel;
import com.talmetec.voxo.model.like_post_model.LikePostModel;
import com.talmetec.voxo.model.live_users_list_model.LiveUsersListModel;
import com.talmetec.voxo.model.login_with_email_model.LogInWIthEmailModel;
import com.talmetec.voxo.model.login_with_facebook_model.LogInWIthFacbookModel;
import com.talmetec.voxo.model.login_with_google_model.LogInWIthGoogleModel;
import com.talmetec.voxo.model.login_wtih_mobile_model.LogInWithMobileModel;
import com.talmetec.voxo.model.my_playlist_model.MyPlaylistModel;
import com.talmetec.voxo.model.notification_count_model.NotificationCountModel;
import com.talmetec.voxo.model.notification_list_model.NotificationListModel;
import com.talmetec.voxo.model.notification_status_seen.NotificationSeenModel;
import com.talmetec.voxo.model.post_comment_model.PostCommentModel;
import com.talmetec.voxo.model.register_user_model.RegisterUserModel;
import com.talmetec.voxo.model.remove_from_playlist_model.RemoveFromPlaylistModel;
import com.talmetec.voxo.model.report_post_model.ReportPostModel;
import com.talmetec.voxo.model.report_reason_model.ReportReasonsModel;
import com.talmetec.voxo.model.resend_otp_model.ResendOtpModel;
import com.talmetec.voxo.model.reset_password_model.ResetPasswordModel;
import com.talmetec.voxo.model.search_channel_model.ChannelModel;
import com.talmetec.voxo.model.search_keyword_model.SearchKeywordModel;
import com.talmetec.voxo.model.send_comment_on_stream_model.SendCommentOnStreamModel;
import com.talmetec.voxo.model.single_post_detail.SinglePostDetailModel;
import com.talmetec.voxo.model.start_streaming_model.StartStreamingModel;
import com.talmetec.voxo.model.stop_streaming_model.StopStreamingModel;
import com.talmetec.voxo.model.streaming_channels_list_model.StreamingChannelsList;
import com.talmetec.voxo.model.subscribe_channel_model.SubscribeChannelModel;
import com.talmetec.voxo.model.subscribers_list_model.SubscribersListModel;
import com.talmetec.voxo.model.subscription_list_model.SubscriptionListModel;
import com.talmetec.voxo.model.unsubscribe_channel_model.UnsubscribeChannelModel;
import com.talmetec.voxo.model.update_password_model.UpdatePasswordModel;
import com.talmetec.voxo.model.update_talent_video_only.UpdateVideoOnlyModel;
import com.talmetec.voxo.model.update_user_model.UpdateUserModel;
import com.talmetec.voxo.model.upload_post_model.UploadPostModel;
import com.talmetec.voxo.model.upload_video_only_model.UploadVideoOnlyModel;
import com.talmetec.voxo.model.verify_otp_model.VerifyOtpModel;
import com.talmetec.voxo.model.view_post_model.ViewPostModel;
import com.talmetec.voxo.model.watch_later_list_model.WatchLaterListModel;
import com.talmetec.voxo.model.watch_later_model.WatchLaterModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit.create builds the implementation from these annotations, and model objects come from
 * whatever converter factory that Retrofit instance registers. Several method names are overloaded
 * with the same path. Java picks the form-encoded variant when String arguments are passed and the
 * multipart variant when RequestBody arguments are passed. Arguments are positional, so swapping
 * two String arguments still compiles but sends each value under the wrong field name.
 */
public interface ApiInterface {

    /**
     * Shares the "login" path with logInWithEmail; on the wire the two differ only in which fields
     * are sent. Retrofit treats a Content-Type header specially: its value becomes the media type
     * of the form body in place of the default form-encoding type. The int registered_type is sent
     * as its decimal text, so 1 becomes "registered_type=1".
     */
    @FormUrlEncoded
    @POST("login")
    Call<LogInWithMobileModel> logInWithMobile(@Header("Content-Type") String contentType, @Field("country_code") String country_code,
                                               @Field("mobile_number") String mobile_number, @Field("device_token") String device_token,
                                               @Field("registered_type") int registered_type);

    /**
     * Form variant of registration, chosen when every argument is a String. Here profile_pic
     * travels as a plain text field, not a file. A null argument makes Retrofit omit that field.
     * No Content-Type parameter is declared, so the default form media type applies.
     */
    @FormUrlEncoded
    @POST("register")
    Call<RegisterUserModel> registerUser(@Field("name") String name, @Field("email") String email, @Field("country_code") String country_code,
                                         @Field("mobile_number") String mobile_number, @Field("password") String password, @Field("dob") String dob,
                                         @Field("device_token") String device_token, @Field("device_type") String device_type,
                                         @Field("profile_pic") String profile_pic, @Field("registered_type") String registered_type);

    /**
     * Multipart variant of registration. Each named RequestBody becomes a form-data part under
     * that name. The profile_pic part has no name in its annotation, so the MultipartBody.Part
     * must carry its own name and filename, for example from MultipartBody.Part.createFormData. A
     * null part is skipped, so the request is sent without an image.
     */
    @Multipart
    @POST("register")
    Call<RegisterUserModel> registerUser(@Part("name") RequestBody name, @Part("email") RequestBody email, @Part("country_code") RequestBody country_code,
                                         @Part("mobile_number") RequestBody mobile_number, @Part("password") RequestBody password, @Part("dob") RequestBody dob,
                                         @Part("device_token") RequestBody device_token, @Part("device_type") RequestBody device_type,
                                         @Part MultipartBody.Part profile_pic, @Part("registered_type") RequestBody registered_type);

    /**
     * Sends the Google id with email, name and device token. Unlike the Facebook variant, it
     * carries no mobile number, country code or picture. The Content_Type value replaces the form
     * body's media type as described for logInWithMobile.
     */
    @FormUrlEncoded
    @POST("google/login")
    Call<LogInWIthGoogleModel> logInWithGoogle(@Header("Content-Type") String Content_Type, @Field("google_id") String google_id,
                                               @Field("email") String email, @Field("device_token") String device_token,
                                               @Field("name") String name);

    /**
     * Facebook login also carries the mobile number, country code and a picture given as a text
     * value. Fields whose argument is null are left out of the body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("facebook/login")
    Call<LogInWIthFacbookModel> logInWithFacebook(@Header("Content-Type") String Content_Type, @Field("facebook_id") String facebook_id,
                                                  @Field("email") String email, @Field("country_code") String country_code,
                                                  @Field("mobile_number") String mobile_number, @Field("profile_pic") String profile_pic,
                                                  @Field("device_token") String device_token, @Field("name") String name);

    /**
     * Sends the user id, device token and otp together in one form body. The parameter named
     * Header holds the Content-Type value, not a header name.
     */
    @FormUrlEncoded
    @POST("verify/otp")
    Call<VerifyOtpModel> verifyOtp(@Header("Content-Type") String Header, @Field("user_id") String user_id,
                                   @Field("device_token") String device_token, @Field("otp") String otp);

    /**
     * Only the user id is sent. No Authorization header is declared, so the request carries no
     * token.
     */
    @FormUrlEncoded
    @POST("resend/otp")
    Call<ResendOtpModel> resendOtp(@Header("Content-Type") String Header, @Field("user_id") String user_id);

    /**
     * Posts just the email. No Authorization header is declared here either.
     */
    @FormUrlEncoded
    @POST("forgot/password")
    Call<ForgotPasswordModel> forgotPassword(@Header("Content-Type") String Content_Type, @Field("email") String email);

    /**
     * Form variant of the user update. The picture goes as a text field, and this endpoint also
     * receives device_token, which editProfile does not.
     */
    @FormUrlEncoded
    @POST("update/user")
    Call<UpdateUserModel> updateUser(@Header("Content-Type") String Content_Type, @Field("user_id") String user_id,
                                     @Field("profile_pic") String profile_pic, @Field("name") String name,
                                     @Field("email") String email, @Field("country_code") String country_code,
                                     @Field("mobile_number") String mobile_number, @Field("dob") String dob,
                                     @Field("device_token") String device_token, @Field("registered_type") String registered_type);

    /**
     * Multipart variant of the user update. No Content-Type parameter is declared because Retrofit
     * sets multipart/form-data with a generated boundary itself. The unnamed profile_pic part must
     * carry its own form-data name, and a null part is dropped.
     */
    @Multipart
    @POST("update/user")
    Call<UpdateUserModel> updateUser(@Part("user_id") RequestBody user_id, @Part MultipartBody.Part profile_pic,
                                     @Part("name") RequestBody name, @Part("email") RequestBody email,
                                     @Part("country_code") RequestBody country_code, @Part("mobile_number") RequestBody mobile_number,
                                     @Part("dob") RequestBody dob, @Part("device_token") RequestBody device_token,
                                     @Part("registered_type") RequestBody registered_type);

    /**
     * Form variant of profile editing. It sends no device token and no Authorization header, in
     * contrast to most account calls that follow.
     */
    @FormUrlEncoded
    @POST("edit/profile")
    Call<EditProfileModel> editProfile(@Header("Content-Type") String Content_Type, @Field("user_id") String user_id,
                                       @Field("profile_pic") String profile_pic, @Field("name") String name,
                                       @Field("email") String email, @Field("country_code") String country_code,
                                       @Field("mobile_number") String mobile_number, @Field("dob") String dob, @Field("registered_type") String registered_type);

    /**
     * Multipart variant of profile editing, with the same unnamed-part rule as the other multipart
     * picture uploads.
     */
    @Multipart
    @POST("edit/profile")
    Call<EditProfileModel> editProfile(@Part("user_id") RequestBody user_id, @Part MultipartBody.Part profile_pic,
                                       @Part("name") RequestBody name, @Part("email") RequestBody email,
                                       @Part("country_code") RequestBody country_code, @Part("mobile_number") RequestBody mobile_number,
                                       @Part("dob") RequestBody dob, @Part("registered_type") RequestBody registered_type);

    /**
     * Sends old and new password for the user id. Retrofit skips a header whose value is null, so
     * a null Authorization sends the request with no token at all.
     */
    @FormUrlEncoded
    @POST("change/password")
    Call<UpdatePasswordModel> updatePassword(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                             @Field("user_id") String user_id, @Field("old_password") String old_password,
                                             @Field("new_password") String new_password);

    /**
     * Posts the support message with the sender's name, email and mobile alongside the user id.
     */
    @FormUrlEncoded
    @POST("contact")
    Call<ContactModel> sendMessageToSupport(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                            @Field("user_id") String user_id, @Field("name") String name,
                                            @Field("email") String email, @Field("mobile_number") String mobile_number,
                                            @Field("message") String message);

    /**
     * Plain GET with no headers or parameters, so the request is identical on every call.
     */
    @GET("categories")
    Call<CategoriesModel> getAllCategories();

    /**
     * Uses the same "login" path as logInWithMobile but sends email and password instead of mobile
     * fields. It is converted to a different model type.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LogInWIthEmailModel> logInWithEmail(@Header("Content-Type") String Header, @Field("email") String email,
                                             @Field("device_token") String device_token, @Field("password") String password);

    /**
     * Adds a post by post_id. Removal goes through removeFromWatchLater with a watch_later_id
     * rather than this post_id.
     */
    @FormUrlEncoded
    @POST("watch/later")
    Call<WatchLaterModel> watchLater(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                     @Field("user_id") String user_id, @Field("post_id") String post_id);

    /**
     * The play_list_id refers to a playlist listed by getPlaylist or made by createPlaylist.
     * Undoing this uses removeFromPlaylist with a playlist_video_id, not the post_id sent here.
     */
    @FormUrlEncoded
    @POST("add/video/playlist")
    Call<AddToPlaylistModel> addToPlayList(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                           @Field("play_list_id") String play_list_id, @Field("user_id") String user_id,
                                           @Field("post_id") String post_id, @Field("video_thumbnail") String video_thumbnail);

    /**
     * Comments are fetched one page at a time by page_count. Replies to a comment come separately
     * through getAllReply keyed by comment_id.
     */
    @FormUrlEncoded
    @POST("comment/listing")
    Call<GetAllCommentsModel> getAllComments(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                             @Field("post_id") String post_id, @Field("page_count") int page_count, @Field("timezone") String timezone);

    /**
     * Lists streams filtered by content_type and paged by page_count. No user id is sent.
     */
    @FormUrlEncoded
    @POST("stream/list")
    Call<StreamingChannelsList> getStreamingChannelsList(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                         @Field("content_type") String content_type, @Field("page_count") int page_count);

    /**
     * Pages through the videos inside one playlist. The timezone string travels with each page
     * request.
     */
    @FormUrlEncoded
    @POST("playlist/video/list")
    Call<MyPlaylistModel> getUserPlaylistVideos(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                @Field("play_list_id") String play_list_id, @Field("page_count") int page_count,
                                                @Field("timezone") String timezone);

    /**
     * deleteVideo, removeFromPlaylist and removeFromWatchLater also return
     * RemoveFromPlaylistModel, so one response handler shape serves all four deletions.
     */
    @FormUrlEncoded
    @POST("delete/playlist")
    Call<RemoveFromPlaylistModel> deletePlaylist(@Header("Content-Type") String Header,
                                                 @Header("Authorization") String Authorization, @Field("play_list_id") String play_list_id);

    /**
     * Identifies the video only by video_id; no user id is sent with it.
     */
    @FormUrlEncoded
    @POST("delete/video")
    Call<RemoveFromPlaylistModel> deleteVideo(@Header("Content-Type") String Header,
                                              @Header("Authorization") String Authorization, @Field("video_id") String video_id);

    /**
     * Removes one playlist entry by its playlist_video_id, while deletePlaylist removes the whole
     * list by play_list_id.
     */
    @FormUrlEncoded
    @POST("delete/playlist/video")
    Call<RemoveFromPlaylistModel> removeFromPlaylist(@Header("Content-Type") String Header,
                                                     @Header("Authorization") String Authorization, @Field("playlist_video_id") String playlist_video_id);


    /**
     * Sends the user and video ids. dislikePost takes identical arguments and response type and
     * differs only in path.
     */
    @FormUrlEncoded
    @POST("like")
    Call<LikePostModel> likePost(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                 @Field("user_id") String user_id, @Field("video_id") String video_id);


    /**
     * Same fields and response model as likePost; only the path changes.
     */
    @FormUrlEncoded
    @POST("dislike")
    Call<LikePostModel> dislikePost(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                    @Field("user_id") String user_id, @Field("video_id") String video_id);


    /**
     * Sends only the user id, authorised by the caller-supplied token.
     */
    @FormUrlEncoded
    @POST("deactivate/account")
    Call<DeactivateAccountModel> deactivateAccount(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                   @Field("user_id") String user_id);


    /**
     * Keyed by the watch_later_id from the watch-later list, not by post id.
     */
    @FormUrlEncoded
    @POST("delete/video/watchlater")
    Call<RemoveFromPlaylistModel> removeFromWatchLater(@Header("Content-Type") String Header,
                                                       @Header("Authorization") String Authorization, @Field("watch_later_id") String watch_later_id);


    /**
     * Returns HomeListingModel, like the home, talent, trending, search, channel-post and
     * user-video feeds. Any of these responses can feed the same list handling.
     */
    @FormUrlEncoded
    @POST("related/videos")
    Call<HomeListingModel> getRelatedVideos(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                            @Field("video_id") String video_id, @Field("cat_id") String cat_id, @Field("content_type") String content_type,
                                            @Field("page_count") int page_count, @Field("user_id") String user_id, @Field("timezone") String timezone);

    /**
     * Pages the user's saved videos. Entries here supply the watch_later_id that
     * removeFromWatchLater needs.
     */
    @FormUrlEncoded
    @POST("watch/later/list")
    Call<WatchLaterListModel> getWatchLaterList(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                @Field("user_id") String user_id, @Field("page_count") int page_count, @Field("timezone") String timezone);

    /**
     * Form variant of channel creation. It declares only Authorization, so Retrofit's default form
     * media type is used. Latitude and longitude are Strings, so the caller decides their
     * formatting.
     */
    @FormUrlEncoded
    @POST("create/channel")
    Call<CreateChannelModel> createChannel(@Header("Authorization") String Authorization, @Field("user_id") String user_id,
                                           @Field("name") String name, @Field("mobile_number") String mobile_number,
                                           @Field("email") String email, @Field("profile_pic") String profile_pic,
                                           @Field("description") String description, @Field("category_id") String category_id,
                                           @Field("state") String state, @Field("lat") String lat, @Field("lng") String lng);

    /**
     * Multipart variant of channel creation. The profile_pic part is unnamed in the annotation and
     * must carry its own form-data name; null parts are omitted.
     */
    @Multipart
    @POST("create/channel")
    Call<CreateChannelModel> createChannel(@Header("Authorization") String Authorization, @Part("user_id") RequestBody user_id,
                                           @Part("name") RequestBody name, @Part("mobile_number") RequestBody mobile_number,
                                           @Part("email") RequestBody email, @Part MultipartBody.Part profile_pic,
                                           @Part("description") RequestBody description, @Part("category_id") RequestBody category_id,
                                           @Part("state") RequestBody state, @Part("lat") RequestBody lat, @Part("lng") RequestBody lng);


    /**
     * Form-encoded rather than multipart, since no file is sent. The user is identified by
     * app_users_id here, while the upload endpoints use user_id. The response is converted to
     * UploadVideoOnlyModel.
     */
    @FormUrlEncoded
    @POST("upload/youtube")
    Call<UploadVideoOnlyModel> uploadYoutubeLink(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                 @Field("app_users_id") String app_users_id, @Field("category_id") String category_id,
                                                 @Field("content_type") String content_type, @Field("content") String content,
                                                 @Field("title") String title, @Field("description") String description,
                                                 @Field("channel_id") String channel_id, @Field("location") String location,
                                                 @Field("lat") String lat, @Field("lng") String lng);

    /**
     * Multipart upload to "upload/video", with the file as an unnamed part that must name itself.
     * uploadTalent posts to the same path and adds height and width parts.
     */
    @Multipart
    @POST("upload/video")
    Call<UploadPostModel> uploadPost(@Part("user_id") RequestBody user_id, @Part("category_id") RequestBody category_id,
                                     @Part("content_type") RequestBody content_type, @Part MultipartBody.Part video,
                                     @Part("title") RequestBody title, @Part("description") RequestBody description,
                                     @Part("channel_id") RequestBody channel_id, @Part("location") RequestBody location,
                                     @Part("lat") RequestBody lat, @Part("lng") RequestBody lng);

    /**
     * Posts to "upload_video", a different path from "upload/video". It sends only the file,
     * content_type and dimensions; height and width travel as RequestBody text parts.
     */
    @Multipart
    @POST("upload_video")
    Call<UploadVideoOnlyModel> uploadVideoOnly(@Part("content_type") RequestBody content_type, @Part MultipartBody.Part video,
                                               @Part("height") RequestBody height, @Part("width") RequestBody width);

    /**
     * Paged home feed for the user. Page numbers go out as decimal text in page_count.
     */
    @FormUrlEncoded
    @POST("home")
    Call<HomeListingModel> getHomeList(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                       @Field("user_id") String user_id, @Field("page_count") int page_count,
                                       @Field("timezone") String timezone);

    /**
     * Same fields and response model as getHomeList, on the talent path.
     */
    @FormUrlEncoded
    @POST("talent")
    Call<HomeListingModel> getTalentList(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                         @Field("user_id") String user_id, @Field("page_count") int page_count,
                                         @Field("timezone") String timezone);

    /**
     * Adds a cat_id filter to the paged feed fields used by getHomeList.
     */
    @FormUrlEncoded
    @POST("trending")
    Call<HomeListingModel> getTrendingVideos(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                             @Field("user_id") String user_id, @Field("cat_id") String cat_id,
                                             @Field("page_count") int page_count,
                                             @Field("timezone") String timezone);

    /**
     * Lists report reasons one page at a time. The report_type_id passed to reportPost is expected
     * to be one of these.
     */
    @FormUrlEncoded
    @POST("report/type/list")
    Call<ReportReasonsModel> getReportReasons(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                              @Field("page_count") int page_count);


    /**
     * Pages the user's notifications. Each entry's id is what seenNotification and
     * hideNotification take.
     */
    @FormUrlEncoded
    @POST("notification/list")
    Call<NotificationListModel> getNotificationsList(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                     @Field("user_id") String user_id, @Field("page_count") int page_count,
                                                     @Field("timezone") String timezone);

    /**
     * Shares its fields and response model with hideNotification; only the path differs.
     */
    @FormUrlEncoded
    @POST("change/notification/status")
    Call<NotificationSeenModel> seenNotification(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                 @Field("notification_id") String notification_id);


    /**
     * Same request shape as seenNotification on the hide path.
     */
    @FormUrlEncoded
    @POST("hide/notification")
    Call<NotificationSeenModel> hideNotification(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                 @Field("notification_id") String notification_id);

    /**
     * Hides a video for the given user by video_id.
     */
    @FormUrlEncoded
    @POST("hide/video")
    Call<HidePostModel> hideVideo(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                  @Field("user_id") String user_id, @Field("video_id") String video_id);


    /**
     * Sends the reporter, the post and the chosen reason id together.
     */
    @FormUrlEncoded
    @POST("report")
    Call<ReportPostModel> reportPost(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                     @Field("user_id") String user_id, @Field("post_id") String post_id,
                                     @Field("report_type_id") String report_type_id);

    /**
     * Posts to "search/list" and sends no page_count or timezone, unlike search.
     */
    @FormUrlEncoded
    @POST("search/list")
    Call<SearchKeywordModel> searchKeyword(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                           @Field("search_key") String search_key, @Field("content_type") String content_type,
                                           @Field("user_id") String user_id);

    /**
     * Paged search converted to HomeListingModel.
     */
    @FormUrlEncoded
    @POST("search")
    Call<HomeListingModel> search(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                  @Field("search_key") String search_key, @Field("content_type") String content_type,
                                  @Field("page_count") int page_count, @Field("user_id") String user_id, @Field("timezone") String timezone);

    /**
     * Posts the same path and fields as search but converts the response to ChannelModel. Retrofit
     * converts by the declared return type only, so the caller must pick the variant that matches
     * what the server returns for the content_type it sends.
     */
    @FormUrlEncoded
    @POST("search")
    Call<ChannelModel> searchChannel(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                     @Field("search_key") String search_key, @Field("content_type") String content_type,
                                     @Field("page_count") int page_count, @Field("user_id") String user_id, @Field("timezone") String timezone);

    /**
     * Returns the same ChannelModel as searchChannel. Note the order: page_count comes before
     * user_id in the arguments.
     */
    @FormUrlEncoded
    @POST("user/channel/list")
    Call<ChannelModel> getUserChannels(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                       @Field("page_count") int page_count, @Field("user_id") String user_id,
                                       @Field("timezone") String timezone);

    /**
     * Pages the user's playlists. These provide the play_list_id values used by add, list and
     * delete calls.
     */
    @FormUrlEncoded
    @POST("playlist/list")
    Call<GetPlayListModel> getPlaylist(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                       @Field("user_id") String user_id, @Field("page_count") int page_count);

    /**
     * Creates a playlist from just a name and the owning user id.
     */
    @FormUrlEncoded
    @POST("create/playlist")
    Call<CreatePlayListModel> createPlaylist(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                             @Field("name") String name, @Field("user_id") String user_id);

    /**
     * Subscribes by user and channel id. unsubscribeChannel needs a subscribe_id instead, not this
     * pair.
     */
    @FormUrlEncoded
    @POST("subscribe")
    Call<SubscribeChannelModel> subscribeChannel(@Header("Content-Type") String Header,
                                                 @Header("Authorization") String Authorization, @Field("user_id") String user_id,
                                                 @Field("channel_id") String channel_id);

    /**
     * Undoes a subscription by its own subscribe_id.
     */
    @FormUrlEncoded
    @POST("unsubscribe")
    Call<UnsubscribeChannelModel> unsubscribeChannel(@Header("Content-Type") String Header,
                                                     @Header("Authorization") String Authorization, @Field("subscribe_id") String subscribe_id);

    /**
     * Channel detail is paged by page_count and sent with the viewing user's id and timezone.
     */
    @FormUrlEncoded
    @POST("channel/detail")
    Call<ChannelDetialModel> getChannelDetail(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                              @Field("channel_id") String channel_id, @Field("user_id") String user_id,
                                              @Field("page_count") int page_count, @Field("timezone") String timezone);

    /**
     * Pages a channel's posts filtered by content_type. The argument order differs from
     * getChannelDetail, with content_type before timezone.
     */
    @FormUrlEncoded
    @POST("channel/posts")
    Call<HomeListingModel> getChannelPosts(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                           @Field("channel_id") String channel_id, @Field("user_id") String user_id,
                                           @Field("page_count") int page_count, @Field("content_type") String content_type,
                                           @Field("timezone") String timezone);

    /**
     * Pages the videos of one user into the shared HomeListingModel.
     */
    @FormUrlEncoded
    @POST("user/videos")
    Call<HomeListingModel> getUserPosts(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                        @Field("user_id") String user_id, @Field("page_count") int page_count,
                                        @Field("timezone") String timezone);

    /**
     * Same fields as getUserPosts on the user talent path.
     */
    @FormUrlEncoded
    @POST("user/talent")
    Call<HomeListingModel> getUserTalent(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                         @Field("user_id") String user_id, @Field("page_count") int page_count, @Field("timezone") String timezone);

    /**
     * GET with no headers or arguments.
     */
    @GET("get/introduction")
    Call<IntroductionModel> getIntroductionData();

    /**
     * Pages replies under one comment by comment_id.
     */
    @FormUrlEncoded
    @POST("comment/reply/listing")
    Call<GetAllRepliesModel> getAllReply(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                         @Field("comment_id") String comment_id, @Field("page_count") int page_count,
                                         @Field("timezone") String timezone);

    /**
     * A null reply_comment_id makes Retrofit omit that field entirely. The int comment_type is
     * sent as its decimal text, so 2 becomes "comment_type=2".
     */
    @FormUrlEncoded
    @POST("comment")
    Call<PostCommentModel> postComment(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                       @Field("user_id") String user_id, @Field("video_id") String video_id,
                                       @Field("reply_comment_id") String reply_comment_id, @Field("comment_type") int comment_type,
                                       @Field("message") String message, @Field("timezone") String timezone);

    /**
     * GET with no headers or arguments.
     */
    @GET("get/default/user")
    Call<DefaultUserModel> getDefaultUserInformation();


    /**
     * Converts to the same LogInWIthEmailModel as logInWithEmail, so both logins can share
     * response handling.
     */
    @FormUrlEncoded
    @POST("login/default/user")
    Call<LogInWIthEmailModel> logInDummyUser(@Header("Content-Type") String Header, @Field("email") String email,
                                             @Field("password") String password);

    /**
     * Pages help videos. No user id is sent.
     */
    @FormUrlEncoded
    @POST("help/videos")
    Call<HelpVideosModel> getHelpVideos(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                        @Field("page_count") int page_count);

    /**
     * The arguments run user_id, timezone, post_id. A caller that passes post_id second still
     * compiles but sends it as timezone.
     */
    @FormUrlEncoded
    @POST("post/detail")
    Call<SinglePostDetailModel> getPostDetial(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                              @Field("user_id") String user_id, @Field("timezone") String timezone,
                                              @Field("post_id") String post_id);

    /**
     * Sends only the user id.
     */
    @FormUrlEncoded
    @POST("notification/count")
    Call<NotificationCountModel> getNotificationCount(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                      @Field("user_id") String user_id);

    /**
     * Declares no headers, so neither Content-Type nor Authorization is added. It has the same
     * path and signature as updateTalentVideoOnly, so both build byte-identical requests.
     */
    @FormUrlEncoded
    @POST("update/post")
    Call<UpdateVideoOnlyModel> updateVideoOnly(@Field("user_id") String user_id, @Field("category_id") String category_id,
                                               @Field("title") String title, @Field("description") String description,
                                               @Field("location") String location, @Field("lat") String lat,
                                               @Field("lng") String lng, @Field("channel_id") String channel_id,
                                               @Field("video_id") String video_id);

    /**
     * Identical request to updateVideoOnly under a different method name.
     */
    @FormUrlEncoded
    @POST("update/post")
    Call<UpdateVideoOnlyModel> updateTalentVideoOnly(@Field("user_id") String user_id, @Field("category_id") String category_id,
                                                     @Field("title") String title, @Field("description") String description,
                                                     @Field("location") String location, @Field("lat") String lat,
                                                     @Field("lng") String lng, @Field("channel_id") String channel_id,
                                                     @Field("video_id") String video_id);

    /**
     * Same path and parts as uploadVideoOnly, so both produce the same request.
     */
    @Multipart
    @POST("upload_video")
    Call<UploadVideoOnlyModel> uploadTalentVideoOnly(@Part("content_type") RequestBody content_type, @Part MultipartBody.Part video,
                                                     @Part("height") RequestBody height, @Part("width") RequestBody width);

    /**
     * Same path as uploadPost plus height and width parts. The unnamed video part must carry its
     * own form-data name.
     */
    @Multipart
    @POST("upload/video")
    Call<UploadPostModel> uploadTalent(@Part("user_id") RequestBody user_id, @Part("category_id") RequestBody category_id,
                                       @Part("content_type") RequestBody content_type, @Part MultipartBody.Part video,
                                       @Part("title") RequestBody title, @Part("description") RequestBody description,
                                       @Part("channel_id") RequestBody channel_id, @Part("location") RequestBody location,
                                       @Part("lat") RequestBody lat, @Part("lng") RequestBody lng, @Part("height") RequestBody height,
                                       @Part("width") RequestBody width);

    /**
     * Pages the subscribers of one channel.
     */
    @FormUrlEncoded
    @POST("subscriber/list")
    Call<SubscribersListModel> getSubscribersList(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                  @Field("channel_id") String channel_id, @Field("page_count") int page_count);

    /**
     * Pages the channels the user subscribes to.
     */
    @FormUrlEncoded
    @POST("my/subscription/list")
    Call<SubscriptionListModel> getSubscriberedChannelsList(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                            @Field("user_id") String user_id, @Field("page_count") int page_count);

    /**
     * Pages current live streams. It is sent with the timezone but no user id.
     */
    @FormUrlEncoded
    @POST("live/streaming/list")
    Call<LiveUsersListModel> getLiveUsersList(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                              @Field("page_count") int page_count, @Field("timezone") String timezone);

    /**
     * Pages audio for one category_id taken from getAudioCategories.
     */
    @FormUrlEncoded
    @POST("talent/audio/list")
    Call<AudioListModel> getAudioList(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                      @Field("category_id") String category_id, @Field("page_count") int page_count);

    /**
     * Pages audio categories, whose ids feed getAudioList.
     */
    @FormUrlEncoded
    @POST("audio/categories/list")
    Call<AudioCategoriesListModel> getAudioCategories(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                      @Field("page_count") int page_count);

    /**
     * Declares no headers and sends only video_id.
     */
    @FormUrlEncoded
    @POST("download/video")
    Call<GetDownloadableLinkModel> getDownloadableLink(@Field("video_id") String video_id);

    /**
     * Asks the view count for one stream by live_streaming_id.
     */
    @FormUrlEncoded
    @POST("streaming/view/count")
    Call<GetStreamingViewsModel> getStreamViews(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                @Field("live_streaming_id") String live_streaming_id);

    /**
     * start, join and leave send the user id with the stream id, while stopStreaming sends the
     * stream id alone.
     */
    @FormUrlEncoded
    @POST("start/live/streaming")
    Call<StartStreamingModel> startStreaming(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                             @Field("live_streaming_id") String live_streaming_id, @Field("user_id") String user_id);

    /**
     * Same arguments as startStreaming on the join path.
     */
    @FormUrlEncoded
    @POST("join/live/streaming")
    Call<JoinLiveStreaming> joinLiveSteaming(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                             @Field("live_streaming_id") String live_streaming_id, @Field("user_id") String user_id);

    /**
     * Only the stream id is sent.
     */
    @FormUrlEncoded
    @POST("stop/live/streaming")
    Call<StopStreamingModel> stopStreaming(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                           @Field("live_streaming_id") String live_streaming_id);

    /**
     * Pairs with joinLiveSteaming, using the same two ids.
     */
    @FormUrlEncoded
    @POST("leave/live/streaming")
    Call<LeaveStreamModel> leaveStream(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                       @Field("live_streaming_id") String live_streaming_id, @Field("user_id") String user_id);

    /**
     * Fetches a stream's comments with the timezone. checkNewStreamComments returns the same model
     * from a different path.
     */
    @FormUrlEncoded
    @POST("get/streaming/comment")
    Call<GetStreamCommentsModel> getStreamComments(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                   @Field("live_streaming_id") String live_streaming_id, @Field("timezone") String timezone);

    /**
     * Posts one comment to a stream, with the timezone.
     */
    @FormUrlEncoded
    @POST("comment/live/streaming")
    Call<SendCommentOnStreamModel> sendCommentOnStream(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                       @Field("live_streaming_id") String live_streaming_id, @Field("user_id") String user_id,
                                                       @Field("message") String message, @Field("timezone") String timezone);

    /**
     * Argument order here is user_id before live_streaming_id, the reverse of startStreaming and
     * joinLiveSteaming.
     */
    @FormUrlEncoded
    @POST("get/new/comments")
    Call<GetStreamCommentsModel> checkNewStreamComments(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                        @Field("user_id") String user_id, @Field("live_streaming_id") String live_streaming_id, @Field("timezone") String timezone);

    /**
     * Sends only the stream id.
     */
    @FormUrlEncoded
    @POST("make/live/thumbnail")
    Call<GenerateLiveStreamThumbModel> generateLiveStreamingThumb(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                                                  @Field("live_streaming_id") String live_streaming_id);

    /**
     * Declares no headers and sends only device_type.
     */
    @FormUrlEncoded
    @POST("get/version/code")
    Call<GetVersionNameModel> getLatestVersionName(@Field("device_type") String device_type);

    /**
     * Sends a new password for the user id with no old password and no Authorization header,
     * unlike updatePassword.
     */
    @FormUrlEncoded
    @POST("reset/password")
    Call<ResetPasswordModel> resetPassword(@Header("Content-Type") String Header,
                                           @Field("user_id") String user_id, @Field("password") String password);

    /**
     * No headers; only the video id is sent, and the response is converted to
     * UpdateVideoOnlyModel.
     */
    @FormUrlEncoded
    @POST("ffmpeg/watermark")
    Call<UpdateVideoOnlyModel> createWatermark(@Field("video_id") String video_id);

    /**
     * Records a view of post_id by user_id.
     */
    @FormUrlEncoded
    @POST("view")
    Call<ViewPostModel> viewPost(@Header("Content-Type") String Header, @Header("Authorization") String Authorization,
                                 @Field("user_id") String user_id, @Field("post_id") String post_id);

}
