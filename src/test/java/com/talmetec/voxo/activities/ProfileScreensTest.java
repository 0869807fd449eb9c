/*
 * Exercises the channel and profile screens against the test server: the member's own channel
 * page, another member's channel, the subscriber list, the member's subscriptions and the edit
 * form. Each test seeds members, posts and subscriptions through the API, launches a screen with
 * the channel id under CHANNEL, and waits with idleUntil for the asynchronous loads. Results are
 * checked twice: on the views, and again by querying the API or the values HelperClass stores.
 */
package com.talmetec.voxo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talmetec.voxo.R;
import com.talmetec.voxo.SignedInAppTest;
import com.talmetec.voxo.classes.HelperClass;
import com.talmetec.voxo.model.login_with_email_model.Result;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProfileScreensTest extends SignedInAppTest {

    /**
     * Extra key for the channel id; the screens read it, and the intent the subscriber count
     * starts must carry the same key.
     */
    private static final String CHANNEL = "CHANNEL_ID";

    @Test
    public void myChannelPageShowsDetailsTabsPostActionsAndLinks() throws Exception {
        Result me = signIn(member("Vani", "9876500010"));
        post(me, "video", "Wall 1");
        post(me, "video", "Wall 2");
        post(me, "talent", "Talent 1");
        post(me, "talent", "Talent 2");
        // One subscriber, so the count reads "1 Subscribers".
        subscribe(member("Fan", "9876500011"), me.getChannel_id());

        MyProfileScreen screen = launch(new Intent(app(), MyProfileScreen.class).putExtra(CHANNEL, me.getChannel_id()));
        View page = screen.findViewById(R.id.main_layout);
        // The channel detail loads asynchronously; waiting for the name shows it has arrived
        // before the other fields are read.
        idleUntil("the channel detail", () -> "Vani".equals(text(page, R.id.channel_name)));
        assertEquals(me.getEmail(), text(page, R.id.channel_contact));
        assertEquals("1 Subscribers", text(page, R.id.channel_subscribers));
        // The edit icon is shown on the member's own channel.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_icon).getVisibility());

        RecyclerView wall = screen.findViewById(R.id.recycler_channel_profile_voxo_wall);
        // Only the two "video" posts appear on the wall; the talent posts belong to the second
        // tab.
        idleUntil("the wall posts", () -> count(wall) == 2);
        // Newest first: "Wall 2" was posted after "Wall 1", so it is row 0.
        assertEquals("Wall 2", text(row(wall, 0), R.id.post_heading));
        row(wall, 0).findViewById(R.id.like_layout).performClick();
        idleUntil("the like", () -> "1".equals(text(row(wall, 0), R.id.total_likes)));
        // Row 1 is "Wall 1"; saving it to watch later is confirmed below by the server's list.
        row(wall, 1).findViewById(R.id.moreOptions).performClick();
        tapInPopup(R.id.watchLater);
        idleUntil("watch later", () -> watchLater(me) != null); // the list answers a false status and no result while empty
        assertEquals("Wall 1", watchLater(me).get(0).getTitle());
        // The like is confirmed on the server through the first entry of the member's posts page.
        assertEquals(1, posts(me).get(0).getLike_counts());

        ((ViewPager) screen.findViewById(R.id.channelProfileViewPager)).setCurrentItem(1);
        // After switching the pager to tab index 1, the talent list fills with the two talent
        // posts.
        RecyclerView talent = screen.findViewById(R.id.recycler_channel_profile_talent);
        idleUntil("the talent posts", () -> count(talent) == 2);

        // These taps only check the intents that get started; the target screens are not launched.
        screen.findViewById(R.id.edit_icon).performClick();
        assertEquals(EditProfileScreen.class.getName(), started().getComponent().getClassName());
        screen.findViewById(R.id.channel_subscribers).performClick();
        Intent subscribers = started();
        assertEquals(SubscribersScreen.class.getName(), subscribers.getComponent().getClassName());
        assertEquals(me.getChannel_id(), subscribers.getStringExtra(CHANNEL));
    }

    @Test
    public void otherChannelMasksContactSubscribesAndUnsubscribesAfterConfirming() throws Exception {
        Result me = signIn(member("Omar", "9876500012"));
        // This member is made through mobile login with no e-mail, so the contact shown is the
        // masked mobile number.
        com.talmetec.voxo.model.login_wtih_mobile_model.Result star = mobileMember("Star", "9000012389");
        // The post overload taking an id and a channel id is used because this member is a
        // mobile-login Result.
        post(star.get_id(), star.getChannel_id(), "video", "Show 1");
        post(star.get_id(), star.getChannel_id(), "video", "Show 2");

        ChannelProfileScreen screen = launch(new Intent(app(), ChannelProfileScreen.class).putExtra(CHANNEL, star.getChannel_id()));
        View page = screen.findViewById(R.id.main_layout);
        idleUntil("the channel detail", () -> "Star".equals(text(page, R.id.channel_name)));
        // Only the last four digits of the mobile number stay visible.
        assertEquals("******2389", text(page, R.id.channel_contact));
        assertEquals("0 Subscribers", text(page, R.id.channel_subscribers));
        assertEquals("Subscribe", text(page, R.id.subscribe_txt));

        // Subscribing takes effect at once, with no confirmation, and raises the count to 1.
        screen.findViewById(R.id.subscribe_btn).performClick();
        idleUntil("the subscription", () -> "Subscribed".equals(text(page, R.id.subscribe_txt)));
        assertEquals("1 Subscribers", text(page, R.id.channel_subscribers));
        assertEquals(1, subscriptions(me).size());

        // A second tap unsubscribes, but only after the confirm dialog naming the channel.
        screen.findViewById(R.id.subscribe_btn).performClick();
        confirm("Unsubscribe from Star?");
        idleUntil("the unsubscription", () -> "Subscribe".equals(text(page, R.id.subscribe_txt)));
        assertEquals("0 Subscribers", text(page, R.id.channel_subscribers));
        // Once the list is empty, the subscriptions call reports a false status.
        assertEquals(false, api().getSubscriberedChannelsList(FORM, me.getAuth_token(), me.get_id(), 0).execute().body().getStatus());

        RecyclerView wall = screen.findViewById(R.id.recycler_channel_profile_voxo_wall);
        idleUntil("the wall posts", () -> count(wall) == 2);
        // Row 0 is "Show 2", the newest; hiding it needs a confirm, after which "Show 1" is left
        // both on screen and in the server's channel posts for this viewer.
        row(wall, 0).findViewById(R.id.moreOptions).performClick();
        tapInPopup(R.id.hide);
        confirm(screen.getString(R.string.do_you_want_to_hide_this_post));
        idleUntil("the post to hide", () -> count(wall) == 1);
        assertEquals("Show 1", text(row(wall, 0), R.id.post_heading));
        assertEquals(1, api().getChannelPosts(FORM, me.getAuth_token(), star.getChannel_id(), me.get_id(), 0, "video", "UTC")
                .execute().body().getResult().size());

        // An e-mail member's contact keeps the first two letters of the local part and the domain,
        // and masks the rest.
        Result fan = member("Fanny", "9876500013");
        ChannelProfileScreen byEmail = launch(new Intent(app(), ChannelProfileScreen.class).putExtra(CHANNEL, fan.getChannel_id()));
        idleUntil("the e-mail channel", () -> "Fanny".equals(text(byEmail.findViewById(R.id.main_layout), R.id.channel_name)));
        assertEquals("fa****@voxo.test", text(byEmail.findViewById(R.id.main_layout), R.id.channel_contact));
    }

    @Test
    public void subscribersOfMyChannelAreListed() throws Exception {
        Result me = signIn(member("Ira", "9876500014"));
        subscribe(member("Ann", "9876500015"), me.getChannel_id());
        subscribe(member("Ben", "9876500016"), me.getChannel_id());

        SubscribersScreen screen = launch(new Intent(app(), SubscribersScreen.class).putExtra(CHANNEL, me.getChannel_id()));
        RecyclerView list = screen.findViewById(R.id.recycler_subscribers);
        // Rows come in subscription order: Ann subscribed before Ben.
        idleUntil("the subscribers", () -> count(list) == 2);
        assertEquals("Ann", text(row(list, 0), R.id.user_name));
        assertEquals("Ben", text(row(list, 1), R.id.user_name));
    }

    @Test
    public void mySubscriptionsOpenAChannelAndUnsubscribe() throws Exception {
        Result me = signIn(member("Joy", "9876500017"));
        Result first = member("Alpha", "9876500018");
        Result second = member("Beta", "9876500019");
        subscribe(me, first.getChannel_id());
        subscribe(me, second.getChannel_id());

        SubscriptionScreen screen = open(SubscriptionScreen.class);
        RecyclerView list = screen.findViewById(R.id.recycler_subscription);
        idleUntil("my subscriptions", () -> count(list) == 2);
        // Alpha was subscribed first and is row 0.
        assertEquals("Alpha", text(row(list, 0), R.id.channel_name));
        // Tapping a row opens that channel's profile with its channel id.
        row(list, 1).findViewById(R.id.item_layout).performClick();
        Intent channel = started();
        assertEquals(ChannelProfileScreen.class.getName(), channel.getComponent().getClassName());
        assertEquals(second.getChannel_id(), channel.getStringExtra(CHANNEL));

        // The confirm names the channel. After it, the row goes and the server list holds only
        // Beta.
        row(list, 0).findViewById(R.id.unsubscribe_btn).performClick();
        confirm("Unsubscribe Alpha?");
        idleUntil("the row to go", () -> count(list) == 1);
        assertEquals("Beta", text(row(list, 0), R.id.channel_name));
        assertEquals("Beta", subscriptions(me).get(0).getChannelName());
        assertEquals(1, subscriptions(me).size());
        // Removing the last row shows the no_data_found view instead of an empty list.
        row(list, 0).findViewById(R.id.unsubscribe_btn).performClick();
        confirm("Unsubscribe Beta?");
        idleUntil("the last row to go", () -> screen.findViewById(R.id.no_data_found).getVisibility() == View.VISIBLE);
    }

    @Test
    public void editProfileChecksNameThenStoresNameBirthDateAndPicture() throws Exception {
        Result me = signIn(member("Zoya", "9876500020"));
        EditProfileScreen screen = open(EditProfileScreen.class);
        TextView name = screen.findViewById(R.id.user_name);
        assertEquals("Zoya", name.getText().toString());
        // The mobile row stays hidden on this e-mail member's form.
        assertEquals(View.GONE, screen.findViewById(R.id.user_mobile_layout).getVisibility());

        // A name of only a space is rejected; the top alert shows the field title and the message
        // on two lines.
        name.setText(" ");
        screen.findViewById(R.id.update).performClick();
        assertTrue(topAlerts(screen).contains(screen.getString(R.string.name) + "\n" + screen.getString(R.string.please_enter_your_name)));

        name.setText("Zoya Khan");
        screen.findViewById(R.id.user_dob).performClick();
        // The date picker is a popup window: its second child holds the year, month and day wheels
        // in that order, and the view at index 2 of its first child confirms the choice.
        ViewGroup picker = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup wheels = (ViewGroup) picker.getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(1995);
        ((NumberPicker) wheels.getChildAt(1)).setValue(8);
        ((NumberPicker) wheels.getChildAt(2)).setValue(20);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick();
        // The date is shown unpadded, so month 8 reads "8" and not "08".
        assertEquals("1995-8-20", text(screen.findViewById(R.id.nested_scroll_view), R.id.user_dob));
        screen.findViewById(R.id.user_image).performClick();
        pickPicture(screen);

        // After the update, HelperClass has stored name, birth date, mobile number, login kind and
        // picture URL. The picture URL under the server's files path shows that the picture was
        // uploaded.
        screen.findViewById(R.id.update).performClick();
        snackbar(screen, "Profile updated");
        assertEquals("Zoya Khan", HelperClass.getUserName(screen));
        assertEquals("1995-8-20", HelperClass.getUserDob(screen));
        assertEquals("9876500020", HelperClass.getUserMobileNumber(screen));
        assertEquals("EMAIL", HelperClass.getLoggedInWith(screen));
        assertTrue(HelperClass.getUserImage(screen).startsWith(server.url() + "files/"));
        // The server's channel detail must carry the new name and the same picture URL.
        com.talmetec.voxo.model.channel_detail_model.Result channel = api().getChannelDetail(FORM, me.getAuth_token(),
                me.getChannel_id(), me.get_id(), 0, "UTC").execute().body().getResult();
        assertEquals("Zoya Khan", channel.getName());
        assertEquals(HelperClass.getUserImage(screen), channel.getProfilePic());
    }

    /**
     * The response is ignored, so a failed subscription only shows up in later counts.
     */
    private static void subscribe(Result who, String channelId) throws IOException {
        api().subscribeChannel(FORM, who.getAuth_token(), who.get_id(), channelId).execute();
    }

    private static List<com.talmetec.voxo.model.subscription_list_model.Result> subscriptions(Result who) {
        return body(api().getSubscriberedChannelsList(FORM, who.getAuth_token(), who.get_id(), 0)).getResult();
    }

    private static List<com.talmetec.voxo.model.watch_later_list_model.Result> watchLater(Result who) {
        return body(api().getWatchLaterList(FORM, who.getAuth_token(), who.get_id(), 0, "UTC")).getResult();
    }

    private static List<com.talmetec.voxo.model.home_list_model.Result> posts(Result who) {
        return body(api().getUserPosts(FORM, who.getAuth_token(), who.get_id(), 0, "UTC")).getResult();
    }

    /** A member made as LogInWithMobileScreen, OtpVerificationScreen and SignUpScreen (name) make one: no e-mail. */
    private static com.talmetec.voxo.model.login_wtih_mobile_model.Result mobileMember(String name, String mobile) throws IOException {
        // Logs in by mobile, verifies with the OTP the test server last issued for that id, then
        // sets the name with an empty e-mail.
        com.talmetec.voxo.model.login_wtih_mobile_model.Result r =
                api().logInWithMobile(FORM, "+91", mobile, "fcm", 0).execute().body().getResult();
        api().verifyOtp(FORM, r.get_id(), "fcm", server.lastOtp(r.get_id())).execute();
        api().updateUser(FORM, r.get_id(), "", name, "", "+91", mobile, "1990-1-1", "fcm", "0").execute();
        return r;
    }

    /** The texts of HelperClass.showTopAlert banners on a screen. */
    private static String topAlerts(EditProfileScreen screen) {
        // Child 0 of the content view is the screen's own layout; each later child is taken as a
        // banner whose second child is its text.
        StringBuilder all = new StringBuilder();
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 1; i < content.getChildCount(); i++)
            all.append(((TextView) ((ViewGroup) content.getChildAt(i)).getChildAt(1)).getText()).append('|');
        // Texts are joined with '|', so a contains check matches within one banner.
        return all.toString();
    }
}
