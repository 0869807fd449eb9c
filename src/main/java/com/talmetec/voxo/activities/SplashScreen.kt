/*
 * Runs the splash screen's startup. An unregistered user first has introduction data fetched and
 * saved, then init runs; a registered user goes to init directly. init requests the latest version
 * name, stores a country ISO code and queues the navigation step on UIJobScheduler. It also stores
 * the Firebase instance token when that arrives. goToNextScreen then opens HomeScreen or
 * IntroductionScreen after a one-second delay.
 */
package com.talmetec.voxo.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Choreographer
import android.view.Window
import android.view.WindowManager
import com.talmetec.voxo.R
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.get_versionname_model.GetVersionNameModel
import com.talmetec.voxo.model.introduction_model.IntroductionModel
import com.google.firebase.iid.FirebaseInstanceId
import java.util.ArrayDeque
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashScreen : AppBaseActivity() {
    /**
     * The anonymous callbacks below pass this to HelperClass, because inside them this would refer
     * to the callback object.
     */
    val activity = this
    val TAG = "SplashScreenTag"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash_screen)

        // A registered value of 0 means the intro data is fetched first; getAppIntroData calls
        // init itself after a true status.
        if (HelperClass.getRegistered(activity) == 0) {
           getAppIntroData()

        } else {
            init()
        }



    }



    private fun init() {
        // The request is only enqueued here, and navigation does not wait for its result.
        getLatestVersionName()

        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        //get the network country ISO code
        val simCountry = tm.networkCountryIso

        if (simCountry.isEmpty()) {
            //error handling for empty country ISO
            HelperClass.setCountryISOCode("IN", activity)
        } else {

            // networkCountryIso is lowercase, so for example "in" is stored as "IN".
            HelperClass.setCountryISOCode(simCountry.toUpperCase(), activity)
            Log.d(TAG, "intit: " + HelperClass.getCountryISOCode(activity))
            Log.d(TAG, "intit: " + HelperClass.getCountryISOCode(activity))
        }

        // Both branches end in goToNextScreen(1000). Through UIJobScheduler the call is posted to
        // the main looper instead of running inline during onCreate.
        if (HelperClass.IsNewTokenAvailable(activity)) {
            UIJobScheduler.submitJob {
                upDateTokenToServer()
            }
        } else {
            UIJobScheduler.submitJob {
                goToNextScreen(1000)
            }
        }

        Log.d(TAG, "Intent: " + intent.toString())

        //Firebase instance token
        val instance = FirebaseInstanceId.getInstance()
        instance.instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("firbease token", "getInstanceId failed", task.exception)
                return@addOnCompleteListener
            }
            val token = task.result!!.token
            HelperClass.setToken(token, activity)
        }

        // This can run before the listener above completes, so it may log a token stored earlier.
        Log.d("firebaestoken", "FirebaseToken: " + HelperClass.getToken(activity))


    }


    private fun getLatestVersionName() {
        if (HelperClass.getNetworkInfo(activity)) {
            val ai = ApiServices.apiService().create(ApiInterface::class.java)
            ai.getLatestVersionName("android").enqueue(object : Callback<GetVersionNameModel> {
                override fun onResponse(call: Call<GetVersionNameModel>, response: Response<GetVersionNameModel>) {
                    try {
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // Only a true status saves the version name; a null body or status
                            // throws into the catch, which shows the try-again snackbar.
                            if (response.body()!!.status!!) {
                                HelperClass.setLatestVersionName(response.body()!!.versionName, activity)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.snackbar(activity, findViewById(R.id.main_layout), getString(R.string.try_again))
                    }

                }

                override fun onFailure(call: Call<GetVersionNameModel>, t: Throwable) {
                    t.printStackTrace()
                    HelperClass.snackbar(activity, findViewById(R.id.main_layout), getString(R.string.try_again))

                }
            })
        } else {
            HelperClass.snackbar(activity, findViewById(R.id.main_layout), getString(R.string.check_internet_connection))
        }
    }


    private fun upDateTokenToServer() {
        if (HelperClass.getNetworkInfo(activity)) {
            goToNextScreen(1000)
        } else {
            goToNextScreen(1000)
        }
    }


    private fun goToNextScreen(time: Long) {
        // Both stored flags must be non-zero to skip the introduction; for example, registered 1
        // with verified 0 goes to IntroductionScreen.
        if ((HelperClass.getRegistered(activity) != 0) && (HelperClass.getIsUserVerified(activity)!= 0 )) {
           if(HelperClass.getIsUserVerified(activity)==1){
               val intent_opt = Intent(activity, HomeScreen::class.java)
               Handler().postDelayed({
                   startActivity(intent_opt)
                   finish()
               }, time)
           }else{
               // With a verified value other than 0 or 1, nothing is started or finished, so the
               // user stays on the splash with only this toast.
               HelperClass.toast(activity,"Some issue")
           }
        } else {
            val intent2 = Intent(activity, IntroductionScreen::class.java)
            Handler().postDelayed({
                startActivity(intent2)
                finish()
            }, time)
        }

    }

    private fun getAppIntroData() {
        if (HelperClass.getNetworkInfo(activity)){
            val ai = ApiServices.apiService().create(ApiInterface::class.java)
            ai.introductionData.enqueue(object : Callback<IntroductionModel> {
                override fun onResponse(call: Call<IntroductionModel>, response: Response<IntroductionModel>) {
                    try {
                        // A false status asks again a second later; a null body throws into the
                        // catch and does not retry.
                        if (response.body()!!.status!!){
                            HelperClass.saveAppIntrosuctionScreenData(response.body(),activity)
                            init()
                        }else{
                            Handler().postDelayed({ getAppIntroData() }, 1000)}
                    }catch (e: Exception) {
                        e.printStackTrace()
                        HelperClass.snackbar(activity, findViewById(R.id.main_layout), getString(R.string.try_again))
                    }

                }

                override fun onFailure(call: Call<IntroductionModel>, t: Throwable) {
                    t.printStackTrace()
                    HelperClass.snackbar(activity, findViewById(R.id.main_layout), "May be server is down! \n try again later.")

                }
            })
        } else {
            HelperClass.snackbar(activity, findViewById(R.id.main_layout), getString(R.string.check_internet_connection))
        }
    }

    /**
     * Runs queued lambdas on the main thread, spending about 4 ms of job time per batch and
     * carrying the rest over to later frames.
     */
    object UIJobScheduler {
        private val jobQueue = ArrayDeque<() -> Unit>()
        private val handler = Handler()

        /**
         * Only the first job added to an empty queue posts processJobs; later jobs join that
         * pending run, which drains them.
         */
        fun submitJob(job: () -> Unit) {
            jobQueue.add(job)
            if (jobQueue.size == 1) {
                handler.post { processJobs() }
            }
        }

        /**
         * Holds the nanoseconds spent by jobs in the current batch; it resets when the queue
         * empties or a new frame starts.
         */
        private var elapsed = 0L //JobQueue time in Nano Second
        private const val MAX_JOB_TIME_MS = 4f //Time in Milli Second

        fun processJobs() {

            // The limit is checked only between jobs, so one long job can push elapsed well past
            // it.
            while (jobQueue.isNotEmpty() && !isOverMaxTime()) {
                val startJobTime = System.nanoTime()
                jobQueue.poll().invoke()
                elapsed += System.nanoTime() - startJobTime
            }

            if (jobQueue.isEmpty())
                elapsed = 0
            else if (isOverMaxTime()) {
                onNextFrame {
                    elapsed = 0
                    processJobs()
                }

            }
        }
        private fun onNextFrame(callback: () -> Unit) {

            Choreographer.getInstance().postFrameCallback {
                callback()
            }
        }
        private fun isOverMaxTime(): Boolean {
            // The 4 ms limit becomes 4,000,000 ns; jobs totalling 4.2 ms stop the batch.
            return elapsed > MAX_JOB_TIME_MS * 1000000 // 1ms is 1 million nanosecond
        }


    }
}
