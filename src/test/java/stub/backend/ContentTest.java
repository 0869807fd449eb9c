package stub.backend;

import com.talmetec.voxo.interfaces.ApiInterface;
import com.talmetec.voxo.model.login_with_email_model.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import static org.junit.Assert.*;
import static stub.backend.Backend.*;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Test
    public void seededListsVersionAndSupport() throws Exception {
        ApiInterface api = api();
        Result u = newUser("Reader");
        String token = u.getAuth_token();
        assertTrue(ok(api.getAllCategories()).getResult().size() > 1);
        assertEquals(3, ok(api.getIntroductionData()).getResult().size());
        assertEquals(200, ((java.net.HttpURLConnection) new URL(ok(api.getIntroductionData()).getResult().get(0).getImage()).openConnection()).getResponseCode());
        assertFalse(ok(api.getLatestVersionName("android")).getVersionName().isEmpty());
        assertTrue(ok(api.getHelpVideos(FORM, token, 0)).getResult().size() > 1);
        assertFalse(ok(api.getHelpVideos(FORM, token, 1)).getStatus());
        assertTrue(ok(api.getReportReasons(FORM, token, 0)).getResult().size() > 1);

        String pop = ok(api.getAudioCategories(FORM, token, 0)).getResult().get(0).getId();
        com.talmetec.voxo.model.audio_list_model.Result song = ok(api.getAudioList(FORM, token, pop, 0)).getResult().get(0);
        assertTrue(song.getName().startsWith("Pop"));
        assertTrue(new URL(song.getAudioUrl()).openStream().readAllBytes().length > 44);
        assertTrue(ok(api.getStreamingChannelsList(FORM, token, "radio_link", 0)).getResult().get(0).getTitle().contains("Radio"));
        assertTrue(ok(api.getStreamingChannelsList(FORM, token, "streaming_link", 0)).getResult().get(1).getTitle().contains("TV"));
        assertEquals(401, code(api.getAudioCategories(FORM, "Bearer x", 0)));

        assertFalse(ok(api.sendMessageToSupport(FORM, token, u.get_id(), "Reader", u.getEmail(), "1", " ")).getStatus());
        assertTrue(ok(api.sendMessageToSupport(FORM, token, u.get_id(), "Reader", u.getEmail(), "1", "Help me")).getStatus());
        assertEquals("Help me", server().supportMessages().get(server().supportMessages().size() - 1).get("message"));
    }
}
