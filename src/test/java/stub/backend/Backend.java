package stub.backend;

import com.talmetec.voxo.classes.ApiServices;
import com.talmetec.voxo.interfaces.ApiInterface;
import com.talmetec.voxo.model.login_with_email_model.Result;

import java.io.IOException;
import java.net.ServerSocket;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One backend stand-in for the tests of this package (REST on a free port, socket.io on another), and the app's ApiInterface on it. */
final class Backend {
    static final String FORM = "application/x-www-form-urlencoded";
    static final String TZ = "UTC";
    private static BackendServer server;
    private static int users, socketPort;

    static synchronized BackendServer server() throws IOException {
        if (server == null) {
            try (ServerSocket free = new ServerSocket(0)) { socketPort = free.getLocalPort(); }
            server = new BackendServer(0, socketPort).start();
        }
        System.setProperty("voxo.socket.url", "http://127.0.0.1:" + socketPort + "/");
        return server;
    }

    /** The app's API as ApiServices builds it, pointed at this stand-in (set on each call: other tests may point the app elsewhere). */
    static ApiInterface api() throws IOException {
        System.setProperty("voxo.api.url", server().url());
        return ApiServices.apiService().create(ApiInterface.class);
    }

    /** The body of a call answered with HTTP 200. */
    static <T> T ok(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        assertEquals(200, response.code());
        return response.body();
    }

    static int code(Call<?> call) throws IOException { return call.execute().code(); }

    static RequestBody text(String value) { return RequestBody.create(MediaType.parse("text/plain"), value); }

    static MultipartBody.Part file(String part, String name, String type, byte[] data) {
        return MultipartBody.Part.createFormData(part, name, RequestBody.create(MediaType.parse(type), data));
    }

    /** A new user signed up by e-mail, verified by OTP and logged in, as SignUpScreen, OtpVerificationScreen and LogInWithEmailScreen do. */
    static synchronized Result newUser(String name) throws IOException {
        ApiInterface api = api();
        String email = name.toLowerCase() + (++users) + "@example.com";
        String id = ok(api.registerUser(name, email, "+1", "555" + users, "secret", "2000-01-01", "token", "android", "", "1")).getResult().get_id();
        assertTrue(ok(api.verifyOtp(FORM, id, "token", server.lastOtp(email))).getStatus());
        return ok(api.logInWithEmail(FORM, email, "token", "secret")).getResult();
    }
}
