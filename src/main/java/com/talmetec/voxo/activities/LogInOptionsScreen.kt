/*
 * Shows the sign-in choices (Facebook, Google, mobile, email or skip) and, for the Facebook,
 * Google and skip paths, exchanges the user's identity with the backend before moving on. onCreate
 * calls init, which staggers the buttons in, clears any Google or Facebook session left from
 * earlier, and wires the click handlers. Facebook results reach the registered FacebookCallback
 * through onActivityResult, which asks the Graph API for the profile and then calls
 * logInWithFacebook. Google results return under GOOGLE_LOGIN_REQUEST and pass through
 * handleGoogleSignInResult to the private logInWithGoogle overload. Each successful social-login
 * reply is written into HelperClass storage, and the stored registered flag is then read back to
 * choose HomeScreen or SignUpScreen; skip chains skipLogIn and dummyLogIn under one loader.
 */
package com.talmetec.voxo.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils

import com.talmetec.voxo.R
import com.talmetec.voxo.activities.authentication.LogInWithEmailScreen
import com.talmetec.voxo.activities.authentication.LogInWithMobileScreen
import com.talmetec.voxo.activities.authentication.SignUpScreen
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.default_user_model.DefaultUserModel
import com.talmetec.voxo.model.login_with_email_model.LogInWIthEmailModel
import com.talmetec.voxo.model.login_with_facebook_model.LogInWIthFacbookModel
import com.talmetec.voxo.model.login_with_google_model.LogInWIthGoogleModel
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import kotlinx.android.synthetic.main.activity_log_in_options_screen.*

import org.json.JSONException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The lateinit fields below are all assigned in init, so anything that reads them must run after
 * onCreate.
 */
class LogInOptionsScreen : AppBaseActivity() {

    private lateinit var gso: GoogleSignInOptions
    /**
     * Built from gso in init; this one client serves the sign-in intent, sign-out and revoke, so
     * it must exist before any of them runs.
     */
    lateinit var mGoogleSignInClient: GoogleSignInClient
    val TAG = "LogInOptionsScreenTag"
    /**
     * Alias for this activity, used inside the anonymous listener and callback objects, where this
     * would mean the object itself.
     */
    val activity = this
    /**
     * Created in init and handed every activity result in onActivityResult; the Facebook button
     * callback depends on that forwarding to receive its login result.
     */
    lateinit var callbackManager: CallbackManager
    /**
     * Request code for the Google chooser; onActivityResult compares against this same value, so
     * both sides must keep using it.
     */
    private val GOOGLE_LOGIN_REQUEST = 1
    /**
     * Read permission requested from Facebook; the Graph request below asks for the email field,
     * which depends on it.
     */
    private val EMAIL = "email"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features have to be requested before setContentView, so this call must stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_log_in_options_screen)
        // init reaches the layout views through the synthetic properties, so it can only run after
        // setContentView.
        init()
    }

    private fun init() {
        // Each button is revealed by its own delayed post, 200 ms apart (200, 400, 600, 800), so
        // they grow in one after another. The no-argument Handler posts to the thread that created
        // it, here the main thread.
        Handler().postDelayed({
            val anim = AnimationUtils.loadAnimation(activity, R.anim.grow_in_slowly)
            login_with_fb.visibility = View.VISIBLE
            login_with_fb.startAnimation(anim)
        }, 200)
        Handler().postDelayed({
            val anim = AnimationUtils.loadAnimation(activity, R.anim.grow_in_slowly)
            login_with_google.visibility = View.VISIBLE
            login_with_google.startAnimation(anim)
        }, 400)
        Handler().postDelayed({
            val anim = AnimationUtils.loadAnimation(activity, R.anim.grow_in_slowly)
            login_with_mobile.visibility = View.VISIBLE
            login_with_mobile.startAnimation(anim)
        }, 600)
        Handler().postDelayed({
            val anim = AnimationUtils.loadAnimation(activity, R.anim.grow_in_slowly)
            login_with_email.visibility = View.VISIBLE
            login_with_email.startAnimation(anim)
        }, 800)

        HelperClass.getHashKey(activity)

        // Google Login Setup
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail().build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        // Clears any Google account still signed in from an earlier session before the user picks
        // one.
        signOutGoogle()

        // Facebook Login Setup
        callbackManager = CallbackManager.Factory.create()
        // The "email" permission is what lets the me request below return the email field.
        facebook_default_button.setReadPermissions(EMAIL)
        // Registered against callbackManager, so this object only receives the results that
        // onActivityResult forwards to it.
        facebook_default_button.registerCallback(callbackManager, object :
            FacebookCallback<LoginResult> {
            // On success, the SDK token is used for a Graph me request; the backend login happens
            // only in that request's callback, after the profile arrives.
            override fun onSuccess(loginResult: LoginResult) {
                val request =
                    GraphRequest.newMeRequest(loginResult.accessToken) { `object`, response ->
                        try {
                            // getString throws JSONException when a field is missing, which lands
                            // in the catch below, so a profile without an email stops here with no
                            // message and no backend call; isBlank only catches an email that is
                            // present but empty.
                            val email = response.jsonObject.getString("email")
                            val firstName = response.jsonObject.getString("first_name")
                            val lastName = response.jsonObject.getString("last_name")
                            val id = response.jsonObject.getString("id")
                            // Image, email and name are stored before the blank-email check, so
                            // they stay stored even when that check turns the user away.
                            HelperClass.setUserImage(HelperClass.generateFacebookImage(id), activity)
                            HelperClass.setUserEmail(email, activity)
                            HelperClass.setUsername("$firstName $lastName", activity)
                            // With a blank email, the Facebook session is dropped so the next
                            // attempt starts fresh, and the user is told to try another method.
                            if (email.isBlank()) {
                                signOutFacebook()
                                HelperClass.showSimpleAlertDialog(
                                    activity,
                                    getString(R.string.no_email_found_try_other_method)
                                )
                            } else {
                                // Country code and mobile number are sent empty. The name is read
                                // back from storage, so first_name "Sam" and last_name "Ray"
                                // arrive as "Sam Ray".
                                logInWithFacebook(
                                    id, email, "",
                                    "", HelperClass.generateFacebookImage(id),
                                    HelperClass.getUserName(activity)
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                val parameters = Bundle()
                // The me request returns only the fields listed here; email must stay in the list
                // for response.jsonObject to contain it.
                parameters.putString("fields", "id,email,first_name,last_name,picture")
                request.parameters = parameters
                // Asynchronous: nothing after this point in onSuccess waits for the profile.
                request.executeAsync()
            }

            // Cancelling only shows a top alert and leaves stored data unchanged.
            override fun onCancel() {
                HelperClass.showTopAlert(
                    activity,
                    getString(R.string.canceled),
                    "",
                    R.drawable.ic_app_logo
                )
            }

            // The error is logged under TAG and the user is asked to try again; stored user data
            // is left as it was.
            override fun onError(exception: FacebookException) {
                Log.d(TAG, exception.toString())
                HelperClass.showTopAlert(
                    activity,
                    getString(R.string.try_again),
                    "",
                    R.drawable.ic_app_logo
                )
            }
        })
        // Logs out a still-valid Facebook session from earlier, so the button starts a new login.
        signOutFacebook()
        /*---------------On Click Listener---------------*/

        login_with_fb.setOnClickListener(object : View.OnClickListener {
            // The visible Facebook button is a proxy: it clicks the SDK login button whose
            // callback is registered above.
            override fun onClick(v: View?) {
                facebook_default_button.performClick()
            }
        })

        login_with_google.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Calls the no-argument overload, which only launches the Google chooser; the
                // backend call comes later, from onActivityResult.
                logInWithGoogle()
            }
        })
        login_with_email.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Email and mobile logins continue in their own screens; this one finishes, so
                // back does not return here.
                val intent = Intent(activity, LogInWithEmailScreen::class.java)
                startActivity(intent)
                finish()
            }
        })
        login_with_mobile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, LogInWithMobileScreen::class.java)
                startActivity(intent)
                finish()
            }
        })
        // Skipping still signs the user in, as a default user fetched from the server; see
        // skipLogIn.
        skip_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                skipLogIn()
            }
        })
    }

    /*-------------------Google Sign In-------------------*/

    private fun logInWithGoogle() {
        // startActivityForResult delivers the chooser's result back to onActivityResult under
        // GOOGLE_LOGIN_REQUEST.
        val signInIntent: Intent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, GOOGLE_LOGIN_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded first so the Facebook button callback gets its login result; the Google check
        // below is independent of this call.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // A result under this code is handled even when the user backs out of the chooser; the
        // failed task then surfaces as an ApiException in handleGoogleSignInResult.
        if (requestCode == GOOGLE_LOGIN_REQUEST) {
            val task =
                GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows the task's failure as ApiException, which the catch below logs by
            // status code only.
            val account =
                completedTask.getResult(
                    ApiException::class.java
                )
            if (account != null) {
                HelperClass.setUsername(account.displayName, activity)
                HelperClass.setUserEmail(account.email, activity)
                // photoUrl is nullable, and toString on null yields the text "null", so this
                // comparison skips storing an image when the account has none.
                if (account.photoUrl.toString() != "null")
                    HelperClass.setUserImage(account.photoUrl.toString(), activity)
                // The same null-to-text rule applies here: a missing id, email or display name is
                // sent as the string "null".
                logInWithGoogle(
                    account.id.toString(),
                    account.email.toString(),
                    account.displayName.toString()
                )
            } else {
                Log.d(TAG, "signInResult:success null ")
            }
        } catch (e: ApiException) {
            Log.d(TAG, "signInResult:failed code=" + e.statusCode)
        }
    }

    /**
     * Sends the Facebook identity to the backend under the loader, stores the returned profile,
     * then routes by the stored registered flag. A value of 1 goes to HomeScreen and 0 goes to
     * SignUpScreen; any other value leaves the user on this screen with the loader hidden.
     */
    fun logInWithFacebook(
        facebook_id: String, email: String, country_code: String,
        mobile_number: String, profile_pic: String, name: String
    ) {
        // When HelperClass.getNetworkInfo returns false, only the connection snackbar is shown and
        // no request is sent.
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            // The first argument is the form-encoding content type; the device token comes from
            // HelperClass.getToken.
            val call = apiInterface.logInWithFacebook(
                "application/x-www-form-urlencoded", facebook_id,
                email, country_code, mobile_number, profile_pic,
                HelperClass.getToken(activity), name
            )

            call.enqueue(object : Callback<LogInWIthFacbookModel> {
                override fun onResponse(
                    call: Call<LogInWIthFacbookModel>,
                    response: Response<LogInWIthFacbookModel>
                ) {
                    // Hidden before parsing, so every branch below, the catch included, runs with
                    // the loader already gone.
                    HelperClass.hideLoader()
                    try {
                        // Retrofit's body() is null for an unsuccessful HTTP response; the !! then
                        // throws, and the catch shows the try-again snackbar.
                        val status = response.body()!!.status
                        if (status) {
                            val result = response.body()!!.result
                            // Every returned field is stored first; the routing below reads
                            // registered back from storage rather than from result.
                            HelperClass.setUserID(result._id, activity)
                            HelperClass.setUsername(result.name, activity)
                            HelperClass.setUserEmail(result.email, activity)
                            HelperClass.setUserImage(result.profile_pic, activity)
                            HelperClass.setUserDefaultChannelId(result.channel_id, activity)
                            HelperClass.setUserMobileNumber(result.mobile_number, activity)
                            HelperClass.setUserDob(result.dob, activity)
                            val registered = result.registered
                            HelperClass.setRegistered(registered, activity)
                            val email_verified = result.email_verified
                            HelperClass.setEmailVerified(email_verified, activity)
                            val registered_type = result.registered_type
                            HelperClass.setRegisterType(registered_type, activity)
                            HelperClass.setLoggedInWith("FACEBOOK", activity)
                            HelperClass.setAuthToken(result.auth_token, activity)
                            HelperClass.setUserDefaultChannelId(result.channel_id, activity)

                            // HomeScreen opens with NEW_TASK and CLEAR_TASK, which empties the
                            // task, so this branch needs no finish call; SignUpScreen opens on
                            // top, and this screen finishes.
                            if (HelperClass.getRegistered(activity) == 1) {
                                HelperClass.setIsUserVerified(1, activity)
                                // This assigns the activity's own intent property, not a local
                                // variable.
                                intent = Intent(activity, HomeScreen::class.java)
                                intent.flags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                HelperClass.setLoggedInWith("FACEBOOK", activity)

                                startActivity(intent)
                            } else if (HelperClass.getRegistered(activity) == 0) {
                                intent = Intent(activity, SignUpScreen::class.java)
                                val bundle = Bundle()
                                // The "from" extra tells SignUpScreen which flow sent the user;
                                // the Google path passes its own value.
                                bundle.putString("from", "LOGIN_WITH_FACEBOOK_SCREEN")
                                intent.putExtras(bundle)
                                startActivity(intent)
                                finish()
                            }
                        } else {
                            // When status is false, the server's message is shown as it is and
                            // nothing is stored.
                            HelperClass.snackbar(
                                activity,
                                main_layout, response.body()!!.message
                            )
                        }
                    } catch (e: Exception) {
                        Log.d(TAG, e.toString())
                        HelperClass.snackbar(
                            activity,
                            main_layout, getString(R.string.try_again)
                        )
                        e.printStackTrace()
                    }
                }

                // Reached on network errors or replies that cannot be converted: the loader is
                // hidden and the user is asked to try again.
                override fun onFailure(call: Call<LogInWIthFacbookModel>, t: Throwable) {
                    HelperClass.hideLoader()
                    t.printStackTrace()
                    HelperClass.snackbar(
                        activity,
                        main_layout, getString(R.string.try_again)
                    )
                }
            })
        } else
            HelperClass.snackbar(
                activity,
                main_layout, getString(R.string.check_internet_connection)
            )
    }

    /**
     * Follows the same flow as logInWithFacebook with the Google id, email and name. Routing
     * differs: registered 0 goes to SignUpScreen, and any other value, not just 1, goes to
     * HomeScreen.
     */
    private fun logInWithGoogle(google_id: String, email: String, name: String) {
        if (HelperClass.getNetworkInfo(activity)) {
            // The id, email and name are each logged under TAG before the request is sent.
            Log.d(TAG, google_id)
            Log.d(TAG, email)
            Log.d(TAG, name)
            HelperClass.showLoader(activity)
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            val call = apiInterface.logInWithGoogle(
                "application/x-www-form-urlencoded", google_id,
                email, HelperClass.getToken(activity), name
            )

            call.enqueue(object : Callback<LogInWIthGoogleModel> {
                override fun onResponse(
                    call: Call<LogInWIthGoogleModel>,
                    response: Response<LogInWIthGoogleModel>
                ) {
                    HelperClass.hideLoader()
                    try {
                        val status = response.body()!!.status
                        if (status) {
                            val result = response.body()!!.result
                            HelperClass.setUserID(result._id, activity)
                            HelperClass.setUsername(result.name, activity)
                            HelperClass.setUserEmail(result.email, activity)
                            HelperClass.setUserImage(result.profile_pic, activity)
                            HelperClass.setUserMobileNumber(result.mobile_number, activity)
                            HelperClass.setUserDefaultChannelId(result.channel_id, activity)
                            HelperClass.setUserDob(result.dob, activity)
                            val registered = result.registered
                            HelperClass.setRegistered(registered, activity)
                            val email_verified = result.email_verified
                            HelperClass.setEmailVerified(email_verified, activity)
                            val registered_type = result.registered_type
                            HelperClass.setRegisterType(registered_type, activity)
                            // The login type that stays stored is "GOOGLE", because both branches
                            // below write it after this call.
                            HelperClass.setLoggedInWith("FACEBOOK", activity)
                            HelperClass.setAuthToken(result.auth_token, activity)
                            HelperClass.setUserDefaultChannelId(result.channel_id, activity)
                            if (HelperClass.getRegistered(activity) == 0) {
                                HelperClass.setLoggedInWith("GOOGLE", activity)
                                intent = Intent(activity, SignUpScreen::class.java)
                                val bundle = Bundle()
                                bundle.putString("from", "LOGIN_WITH_GOOGLE_SCREEN")
                                intent.putExtras(bundle)
                                startActivity(intent)
                                finish()
                            } else {
                                HelperClass.setIsUserVerified(1, activity)
                                intent = Intent(activity, HomeScreen::class.java)
                                intent.flags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                HelperClass.setLoggedInWith("GOOGLE", activity)
                                startActivity(intent)
                            }
                        } else {
                            HelperClass.snackbar(
                                activity,
                                main_layout, response.body()!!.message
                            )
                        }
                    } catch (e: Exception) {
                        Log.d(TAG, e.toString())
                        HelperClass.snackbar(
                            activity,
                            main_layout, getString(R.string.try_again)
                        )
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<LogInWIthGoogleModel>, t: Throwable) {
                    HelperClass.hideLoader()
                    t.printStackTrace()
                    HelperClass.snackbar(
                        activity,
                        main_layout, getString(R.string.try_again)
                    )
                }
            })
        } else
            HelperClass.snackbar(
                activity,
                main_layout, getString(R.string.check_internet_connection)
            )
    }

    /*-------------Facebook Sign Out-------------*/

    fun signOutFacebook() {
        // A current token that has already expired counts as logged out, so no logout call is made
        // for it.
        val isLoggedIn: Boolean
        val accessToken = AccessToken.getCurrentAccessToken()
        isLoggedIn = accessToken != null && !accessToken.isExpired
        if (isLoggedIn)
            LoginManager.getInstance().logOut()
    }

    /*-------------Google Sign Out-------------*/

    private fun signOutGoogle() {
        // Sign-out runs only when an account is cached, and revokeAccess is called only from
        // sign-out's completion listener, so revoking always follows sign-out.
        val account = GoogleSignIn.getLastSignedInAccount(this)
        if (account != null) {
            mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, object : OnCompleteListener<Void?> {
                    override fun onComplete(it: Task<Void?>) {
                        revokeAccess()
                    }
                })
        }
    }

    private fun revokeAccess() {
        // Revokes the app's Google grant; the empty listener means the outcome is ignored.
        mGoogleSignInClient.revokeAccess()
            .addOnCompleteListener(this, object : OnCompleteListener<Void?> {
                override fun onComplete(it: Task<Void?>) {}
            })
    }

    /**
     * First step of skip: fetches default user credentials and stores them both as the current
     * user and as the dummy user. It then passes the stored dummy email and password to
     * dummyLogIn. The loader shown here is hidden by whichever step ends the chain.
     */
    private fun skipLogIn() {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            val call = apiInterface.getDefaultUserInformation()

            call.enqueue(object : Callback<DefaultUserModel> {
                override fun onResponse(
                    call: Call<DefaultUserModel>,
                    response: Response<DefaultUserModel>
                ) {
                    try {
                        val status = response.body()!!.status
                        if (status) {
                            val result = response.body()!!.result
                            // The default-user model exposes id, where the login models use _id.
                            HelperClass.setUserID(result.id, activity)
                            HelperClass.setDummyUserID(result.id, activity)
                            HelperClass.setUserEmail(result.email, activity)
                            HelperClass.setDummyUserEmail(result.email, activity)
                            HelperClass.setDummyUserPassword(result.password, activity)
                            // The loader stays up until the dummy log in answers
                            dummyLogIn(
                                HelperClass.getDummyUserEmail(activity),
                                HelperClass.getDummyUserPassword(activity)
                            )
                        } else {
                            // Every exit from this step that does not reach dummyLogIn hides the
                            // loader itself, since nothing later will.
                            HelperClass.hideLoader()
                            HelperClass.snackbar(
                                activity,
                                main_layout, response.body()!!.message
                            )
                        }
                    } catch (e: Exception) {
                        HelperClass.snackbar(
                            activity,
                            main_layout, getString(R.string.try_again)
                        )
                        HelperClass.hideLoader()
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<DefaultUserModel>, t: Throwable) {
                    HelperClass.snackbar(
                        activity,
                        main_layout, getString(R.string.try_again)
                    )
                    HelperClass.hideLoader()
                    t.printStackTrace()
                }
            })
        } else
            HelperClass.snackbar(
                activity,
                main_layout, getString(R.string.check_internet_connection)
            )
    }

    /**
     * Second step of skip. It hides the loader inherited from skipLogIn on every exit: response,
     * failure or offline.
     */
    private fun dummyLogIn(email: String, password: String) {
        if (HelperClass.getNetworkInfo(activity)) {
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            // Logs in with the stored dummy email and password, and gets back the same model an
            // email login returns.
            val call = apiInterface.logInDummyUser(
                "application/x-www-form-urlencoded",
                email, password
            )

            call.enqueue(object : Callback<LogInWIthEmailModel> {
                override fun onResponse(
                    call: Call<LogInWIthEmailModel>,
                    response: Response<LogInWIthEmailModel>
                ) {
                    HelperClass.hideLoader()
                    try {
                        val status = response.body()!!.status
                        if (status) {
                            val result = response.body()!!.result
                            HelperClass.setUserID(result._id, activity)
                            HelperClass.setUsername(result.name, activity)
                            HelperClass.setUserEmail(result.email, activity)
                            HelperClass.setUserImage(result.profile_pic, activity)
                            HelperClass.setUserMobileNumber(result.mobile_number, activity)
                            HelperClass.setUserDob(result.dob, activity)
                            val registered = result.registered
                            HelperClass.setRegistered(registered, activity)
                            val email_verified = result.email_verified
                            HelperClass.setEmailVerified(email_verified, activity)
                            val registered_type = result.registered_type
                            HelperClass.setRegisterType(registered_type, activity)
                            // The login type that stays stored is "DUMMYUSER", because it is
                            // written after this call.
                            HelperClass.setLoggedInWith("FACEBOOK", activity)
                            HelperClass.setAuthToken(result.auth_token, activity)
                            HelperClass.setIsUserVerified(1, activity)

                            // Always opens HomeScreen: the registered value is stored but not
                            // checked on this path.
                            intent = Intent(activity, HomeScreen::class.java)
                            intent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            HelperClass.setLoggedInWith("DUMMYUSER", activity)

                            startActivity(intent)
                        } else
                            HelperClass.snackbar(
                                activity,
                                main_layout, response.body()!!.message
                            )
                    } catch (e: Exception) {
                        HelperClass.snackbar(
                            activity,
                            main_layout, getString(R.string.try_again)
                        )
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<LogInWIthEmailModel>, t: Throwable) {
                    HelperClass.hideLoader()
                    t.printStackTrace()
                    HelperClass.snackbar(
                        activity,
                        main_layout, getString(R.string.try_again)
                    )
                }
            })
        } else {
            // Needed because skipLogIn showed the loader, and with no request sent, no callback
            // will hide it.
            HelperClass.hideLoader()
            HelperClass.snackbar(
                activity,
                main_layout, getString(R.string.check_internet_connection)
            )
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

}
