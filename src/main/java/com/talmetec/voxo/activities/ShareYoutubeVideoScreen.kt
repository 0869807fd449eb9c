/*
 * Takes a link shared into the app as an intent's text extra and turns it into a post upload. init
 * routes by the link's text. A youtu.be link has its id extracted, a thumbnail shown, and its
 * title and description fetched from the YouTube Data API. Facebook links go straight to a
 * confirmation, and other links are scraped for meta tags with Jsoup on a background AsyncTask.
 * Each path ends in an askToUpload dialog whose Yes button calls startUploading, then
 * uploadYoutubeLink, a Retrofit form post carrying the stored auth token, the selected category id
 * and the form's title, description and location. Success and error dialogs both finish the screen
 * from their OK button.
 */
package com.talmetec.voxo.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.talmetec.voxo.R
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomButton
import com.talmetec.voxo.custom_classes.CustomEditTextRegular
import com.talmetec.voxo.custom_classes.CustomTextViewMedium
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.dialog.MyChannelsDialog
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.categories_model.CategoriesModel
import com.talmetec.voxo.model.categories_model.Result
import com.talmetec.voxo.model.upload_video_only_model.UploadVideoOnlyModel
import com.mukesh.countrypicker.fragments.CountryPicker
import com.mukesh.countrypicker.interfaces.CountryPickerListener
import java.net.URL
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements CountryPickerListener so a country picked in the picker fills the location field that
 * is read at upload time.
 */
class  ShareYoutubeVideoScreen: AppBaseActivity(), CountryPickerListener {
    private val activity = this@ShareYoutubeVideoScreen
    /**
     * Set only on the youtu.be path; the one-argument startUploading sends it as the post content,
     * so on other paths it stays empty.
     */
    private var youtubeLink:String = ""
    /**
     * Filled from the categories response and then copied into the two parallel arrays below.
     */
    private lateinit var allCategories: ArrayList<Result>
    private var youtubeVideoId:String = ""
    val TAG = "YoutubeVideoScreenTJ"
    /**
     * Category id sent with every upload; it starts at this fixed value and changes only when the
     * user picks a row in showCategories.
     */
    private var selectedCategoryId:String = "5d8df6cd8495c922c2962763"
    /**
     * categories and categoriesId are parallel: index i holds the name shown in the dialog and the
     * id sent for it. Whether they are initialised also serves as the "already loaded" test when
     * the category row is tapped.
     */
    private lateinit var categories: Array<String?>
    private lateinit var categoriesId: Array<String?>
    /**
     * Type codes compared by the askToUpload overloads to choose how the shared link becomes post
     * content: 0 is handled by the one-argument overload, 1 and 2 by the three-argument one.
     */
    private var youtubeTypeUpload = 0
    private val facebookTypeUpload = 1
    val randomLinkTypeUpload = 2
    /**
     * Holds the channels dialog opened by validateData; each valid press creates a new one.
     */
    private var myChannelsDialog : Dialog?=null
    /**
     * Assigned by uploadYoutubeLink on every attempt, replacing any earlier request.
     */
    internal lateinit var call:Call<UploadVideoOnlyModel>
    /**
     * Dismissed in onSelectCountry; as a lateinit it has to be assigned before that callback runs.
     */
    private lateinit var countryPicker: CountryPicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_youtube_video_screen)
        // Permitting everything stops StrictMode from rejecting network or disk work done on the
        // main thread.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        // The non-null assertion makes a launch with no extras throw here; an empty bundle skips
        // init, so no listeners are attached.
        val extras = intent.extras!!

        if (!extras.isEmpty) {
            // Only a registered user, flag value 1, reaches init; anyone else is handed to the
            // login prompt.
            if (HelperClass.getRegistered(activity) == 1) {
                init()
            } else
                HelperClass.askTologin(activity, false)
        }

    }

    private fun init() {
        val extras = intent.extras

        if (extras != null) {
            // Share sheets pass shared plain text in this extra, so the URL is read from it.
            val link = extras.getString(Intent.EXTRA_TEXT)
            Log.d(TAG, "Link: $link")
            findViewById<CustomTextViewMedium>(R.id.screen_heading).text = activity.getString(R.string.app_name)
            // Routing is by substring, so only short youtu.be links take this branch; a full
            // youtube.com watch URL falls through to the generic scraper. Here the helper extracts
            // the id and the hqdefault thumbnail for that id is shown while details load.
            if (link != null && link.contains("youtu.be")) {
                Log.d(TAG,link)
                youtubeLink = link
                youtubeVideoId = HelperClass.getYoutubeVideoId(link)
                HelperClass.setImage("https://img.youtube.com/vi/$youtubeVideoId/hqdefault.jpg",
                    findViewById(R.id.image_view), R.drawable.ic_photo_placeholder)
                Log.d(TAG,youtubeVideoId)
                // Fetches title and description off the main thread; its onPostExecute fills the
                // form and then opens the upload prompt.
                GetYoutubeVideoDetail().execute()

                // The upload, back and category listeners are attached only on this path; the
                // other branches hide the form or show a dialog instead.
                findViewById<CustomButton>(R.id.upload).setOnClickListener { validateData() }

                findViewById<RelativeLayout>(R.id.back_icon).setOnClickListener { onBackPressed() }
                findViewById<LinearLayout>(R.id.category_layout).setOnClickListener {
                    // The first tap only loads categories from the server and fills the arrays;
                    // the list dialog opens on a later tap, once they are initialised.
                    if (::categories.isInitialized) showCategories() else getAllCategories(true)
                }
            } else if (link != null && link.contains("https://www.facebook.com/") || link != null && link.contains("https://m.facebook.com/")) {
                printFbUrlMatadata(link)
                findViewById<ConstraintLayout>(R.id.form_view).visibility = View.GONE
            }else if (link != null && link.contains(Regex("https://www\\.(share-host|video-share|postlinks)\\.example/get/post/"))) {
                showErrorMessage(activity.getString(R.string.cant_share_private_post))
            }else if (link != null) {
                Log.d(TAG,link)
                fetchUrlMatadata(link)
            }else
                showErrorMessage("You cannot share VOXO video on VOXO!")
        } else {
            // With no extras the screen only shows an error dialog, whose OK button finishes it.
            Log.d(TAG,"extras null")
            showErrorMessage("Can't upload invalid links!")
        }
    }
    /**
     * Scrapes a page in up to two passes and hands the result to askToUpload as a random-link
     * upload. The first pass reads the keywords meta as the title, then the description meta, then
     * og:image. A missing tag throws, because first() yields null or get(0) is out of range, and
     * the catch then decides by how far the first pass got.
     */
    fun fetchUrlMatadata(input: String?) {
        // Posted through runOnUiThread so the loader is shown on the main thread even when a
        // caller is off it.
        runOnUiThread {
            HelperClass.showLoader(activity)
        }
        var title = ""
        var description = ""
        // Stays as this placeholder when no og:image was read, and is passed on as the image
        // anyway.
        var image = "no-image"
        // All of this block, the catch's second pass included, runs on the doAsync background
        // thread, and every UI change is posted back with runOnUiThread.
        doAsync {
            try {
                val doc: Document = Jsoup.connect(input).get()
                Log.d(TAG, "Meta document : $doc")
                title = doc.select("meta[name=keywords]").first().attr("content")
                Log.d(TAG, "Meta keyword : $title \n")
                description = doc.select("meta[name=description]").get(0).attr("content")
                Log.d(TAG, "Meta description : $description")
                image = doc.select("meta[property=og:image]").get(0).attr("content")
                Log.d(TAG, "Meta image : $image")

                runOnUiThread {
                    HelperClass.hideLoader()
                    findViewById<CustomEditTextRegular>(R.id.post_title).setText(title)
                    findViewById<CustomEditTextRegular>(R.id.description).setText(description)
                    HelperClass.setImage(image, findViewById(R.id.image_view), R.drawable.ic_photo_placeholder)
                    // randomLinkTypeUpload means Yes sends the link with the image URL appended to
                    // it.
                    askToUpload(randomLinkTypeUpload,input!!,image)
                }
            } catch (e: Exception) {
                Log.d(TAG, "Error while reading metadata: $e")
                // A set title and description mean only the og:image lookup failed, so the upload
                // goes ahead with image still at its placeholder. For example, a page with
                // keywords and description metas but no og:image ends up here with image equal to
                // no-image.
                if (title.isNotBlank() && description.isNotBlank()) {
                    runOnUiThread {
                        HelperClass.hideLoader()
                        HelperClass.hideLoader()
                        findViewById<CustomEditTextRegular>(R.id.post_title).setText(title)
                        findViewById<CustomEditTextRegular>(R.id.description).setText(description)
                        HelperClass.setImage(image, findViewById(R.id.image_view), R.drawable.ic_photo_placeholder)
                        askToUpload(randomLinkTypeUpload,input!!,image)
                    }
                } else if (title.isBlank()){
                    // fall back to Open Graph tags
                    try {
                        // The page is downloaded again, since the first pass's doc is out of scope
                        // in the catch. Any failure during this pass ends in the error dialog, and
                        // the loader started at the top is still showing until then.
                        val doc: Document = Jsoup.connect(input).get()
                        Log.d(TAG, "Meta document : $doc")
                        title = doc.select("meta[property=og:title]").first().attr("content")
                        Log.d(TAG, "Meta keyword : $title \n")
                        description = doc.select("meta[property=og:description]").get(0).attr("content")
                        Log.d(TAG, "Meta description : $description")
                        image = doc.select("meta[property=og:image]").get(0).attr("content")
                        Log.d(TAG, "Meta image : $image")

                        runOnUiThread {
                            HelperClass.hideLoader()
                            findViewById<CustomEditTextRegular>(R.id.post_title).setText(title)
                            findViewById<CustomEditTextRegular>(R.id.description).setText(description)
                            // A value beginning with two slashes gets http: put in front of it;
                            // blank values and values already starting with http are left
                            // unchanged.
                            if(image.isNotBlank() && !image.startsWith("http"))
                                image = "http:$image"
                            HelperClass.setImage(image, findViewById(R.id.image_view), R.drawable.ic_photo_placeholder)
                            askToUpload(randomLinkTypeUpload,input!!,image)
                        }
                    }catch (e:Exception){
                        runOnUiThread {
                            HelperClass.hideLoader()
                            showErrorMessage("Unable to share this link in VOXO!")
                        }
                    }
                } else {
                    // Reached when a keywords title was read but the description meta was missing.
                    runOnUiThread {
                        HelperClass.hideLoader()
                        showErrorMessage("Unable to share this link in VOXO!")
                    }
                }
            }

        }.execute()
    }

    /**
     * Runs the given lambda once on the AsyncTask background thread. It has no onPostExecute, so
     * the lambda must post its own UI work to the main thread. Being a nested class, it holds no
     * outer-activity reference of its own; the lambda carries whatever it captures.
     */
    class doAsync(val handler: () -> Unit) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            handler()
            return null
        }
    }

    /**
     * Passes facebookTypeUpload with an empty photo, so Yes sends the bare link as content.
     */
    public fun printFbUrlMatadata(input: String?) {
        askToUpload(facebookTypeUpload,input!!,"")
    }

    /**
     * Checks the title, then the description, then the category text, and stops at the first blank
     * one with a top alert. Only when all three are filled is a new channels dialog created and
     * shown on a transparent window background.
     */
    private fun validateData() {
        if(findViewById<CustomEditTextRegular>(R.id.post_title).text.toString().isBlank()){
            HelperClass.showTopAlert(activity, getString(R.string.enter_title), "", android.R.drawable.ic_dialog_alert)
        }else if(findViewById<CustomEditTextRegular>(R.id.description).text.toString().isBlank()){
            HelperClass.showTopAlert(activity, getString(R.string.enter_description), "", android.R.drawable.ic_dialog_alert)
        }else if(findViewById<CustomTextViewRegular>(R.id.category).text.toString().isBlank()){
            HelperClass.showTopAlert(activity, getString(R.string.select_category), "", android.R.drawable.ic_dialog_alert)
        }else {
            myChannelsDialog = MyChannelsDialog(activity)
            myChannelsDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            myChannelsDialog!!.show()
        }
       }

    /**
     * Builds a list dialog from categories. Tapping row which copies that name into the category
     * field and the id at the same index into selectedCategoryId, which relies on the two arrays
     * staying parallel.
     */
    private fun showCategories() {
        val mBuilder = AlertDialog.Builder(activity)
        mBuilder.setTitle(getString(R.string.select_category))
        mBuilder.setItems(categories){ _, which ->
            findViewById<CustomTextViewRegular>(R.id.category).text = categories[which]
            selectedCategoryId = categoriesId[which].toString()
        }

        // show alert dialog
        mBuilder.show()
    }

    /**
     * showLoader controls both the loader and whether failures show a retry snackbar; with false,
     * failures stay silent. A 401 response goes to the unauthorised-logout helper.
     */
    private fun getAllCategories(showLoader: Boolean) {
        if (HelperClass.getNetworkInfo(activity)) {
            if (showLoader)
                HelperClass.showLoader(activity)

            val userClient = ApiServices.apiService().create(ApiInterface::class.java)

            val call = userClient.getAllCategories()

            call.enqueue(object : Callback<CategoriesModel> {
                override fun onResponse(call: Call<CategoriesModel>, response: Response<CategoriesModel>) {
                    HelperClass.hideLoader()
                    if (response.code() == 401) {
                        HelperClass.logOutDueToUnauthorization(activity)
                    } else {
                        try {
                            // A null body throws on the assertion and is handled by the catch like
                            // any other parse failure.
                            if (response.body()!!.status) {
                                allCategories = ArrayList()
                                allCategories.addAll(response.body()!!.result)
                                // Both arrays are sized to the result list, so every index has a
                                // name and an id. An empty result leaves them initialised but
                                // empty, and the dialog then has no rows.
                                categories = arrayOfNulls(allCategories.size)
                                categoriesId = arrayOfNulls(allCategories.size)

                                for (c in allCategories.indices) {

                                        categories[c] = allCategories[c].name
                                        categoriesId[c] = allCategories[c].get_id()


                                }

                            } else {
                                if (showLoader) {
                                    HelperClass.snackbar(
                                        activity,
                                        findViewById(R.id.main_layout),
                                        getString(R.string.try_again)
                                    )
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                            if (showLoader) {
                                HelperClass.snackbar(activity, findViewById(R.id.main_layout), getString(R.string.try_again))
                            }
                        }

                    }
                }

                override fun onFailure(call: Call<CategoriesModel>, t: Throwable) {
                    HelperClass.hideLoader()
                    if (showLoader) {
                        HelperClass.snackbar(activity, findViewById(R.id.main_layout), getString(R.string.try_again))
                    }
                    t.printStackTrace()
                }
            })
        } else {
            // Without a network the request is never made, and this snackbar shows whatever
            // showLoader is.
            HelperClass.snackbar(
                activity,
                findViewById(R.id.main_layout),
                getString(R.string.check_internet_connection)
            )
        }
    }

    /**
     * Upload for the YouTube path: the content is youtubeLink with content type youtube_link, and
     * the title, description and location are read from the form at call time.
     */
    fun startUploading(channelId:String) {
        val user_id: String = HelperClass.getUserID(activity)
        val category_id: String = selectedCategoryId
        val content_type: String = "youtube_link"
        val content: String = youtubeLink
        val title: String = findViewById<CustomEditTextRegular>(R.id.post_title).text.toString()
        val description: String = findViewById<CustomEditTextRegular>(R.id.description).text.toString()
        val location: String = findViewById<CustomTextViewRegular>(R.id.location).text.toString()

        uploadYoutubeLink(user_id,category_id,content_type,content,title,description,channelId,location,"","")
    }

    /**
     * General form used by the three-argument askToUpload, where the caller chooses the content
     * type and content string. Both overloads send latitude and longitude as empty strings.
     */
    fun startUploading(channelId:String,type:String,link:String) {
        val user_id: String = HelperClass.getUserID(activity)
        val category_id: String = selectedCategoryId
        val content_type: String = type
        val content: String = link
        val title: String = findViewById<CustomEditTextRegular>(R.id.post_title).text.toString()
        val description: String = findViewById<CustomEditTextRegular>(R.id.description).text.toString()
        val location: String = findViewById<CustomTextViewRegular>(R.id.location).text.toString()

        uploadYoutubeLink(user_id,category_id,content_type,content,title,description,channelId,location,"","")
    }

    /**
     * Sends one form-encoded upload with a bearer token from stored auth and shows the loader
     * until either callback runs. A 401 logs the user out and a missing body shows a retry
     * snackbar. Status true opens the success dialog, which closes the screen. Any other status
     * shows the server's message unless the activity is finishing.
     */
    private fun uploadYoutubeLink(user_id: String, category_id: String, content_type: String, content: String,
                                  title: String, description: String, channelId: String, location:String, lat:String,lng:String) {

        Log.d(TAG,user_id)
        Log.d(TAG,category_id)
        Log.d(TAG,content_type)
        Log.d(TAG,content)
        Log.d(TAG,title)
        Log.d(TAG,description)
        Log.d(TAG,channelId)
        Log.d(TAG,location)
        Log.d(TAG,lat)
        Log.d(TAG,lng)

        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)

            val userClient = ApiServices.apiService().create(ApiInterface::class.java)
            // The new request is stored in the call field before it is enqueued.
            call = userClient.uploadYoutubeLink(
                "application/x-www-form-urlencoded",
                "Bearer " + HelperClass.getAuthToken(activity),
                user_id, category_id, content_type, content, title, description, channelId,location,lat,lng
            )

            call.enqueue(object : Callback<UploadVideoOnlyModel> {
                override fun onResponse(
                    call: Call<UploadVideoOnlyModel>,
                    response: Response<UploadVideoOnlyModel>
                ) {
                    HelperClass.hideLoader()
                    if (response.code() == 401) {
                        Log.d("UploadPercentage",":= UNAUTHORIZED")
                        HelperClass.logOutDueToUnauthorization(activity)
                    } else {
                        val body = response.body()
                        if (body == null) {
                            HelperClass.snackbar(activity, findViewById(R.id.main_layout), getString(R.string.try_again))
                        } else if (body.status == true) {
                            Log.d("UploadPercentage",":= SUCCESS")
                            showSuccessMessage("Post Uploaded Successfully. It may take some time for approval.")
                        } else if (!isFinishing) {
                            HelperClass.showSimpleAlertDialog(activity,body.message)
                        }
                    }
                }

                override fun onFailure(call: Call<UploadVideoOnlyModel>, t: Throwable) {
                    HelperClass.hideLoader()
                    // A cancelled request gets its own snackbar text; every other failure reads as
                    // aborted.
                    if (call.isCanceled) {
                        HelperClass.snackbar(
                            activity,
                            findViewById(R.id.main_layout),
                            "Canceled"
                        )
                    } else {
                        HelperClass.snackbar(
                            activity,
                            findViewById(R.id.main_layout),
                            "Uploading Aborted"
                        )
                    }

                    Log.d("UploadPercentage",":= FAILURE"+" : "+t)


                }
            })

        } else {

            HelperClass.snackbar(
                activity,
                findViewById(R.id.main_layout),
                getString(R.string.check_internet_connection)
            )

        }
    }

    /**
     * Non-cancelable dialog on the success layout whose only exit is OK, which also finishes the
     * activity. It returns without showing anything once the activity is finishing, so no dialog
     * opens on a closing screen.
     */
    private fun showSuccessMessage(message: String) {
        if (isFinishing) return
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.success_dialog)
        val window: Window = dialog.window!!
        window.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.dialog_title).text = (message)
        val btnYes: Button = dialog.findViewById(R.id.ok)
        btnYes.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

   /**
    * Same dialog as showSuccessMessage but with the success animation hidden and the error one
    * shown. Since OK finishes the screen, every error shown here ends the share flow.
    */
   public fun showErrorMessage(message: String) {
        if (isFinishing) return
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.success_dialog)
        val window: Window = dialog.window!!
        window.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.dialog_title).text = (message)
        val btnYes: Button = dialog.findViewById(R.id.ok)
        dialog.findViewById<LottieAnimationView>(R.id.lottie_animation).visibility = View.GONE
        dialog.findViewById<LottieAnimationView>(R.id.lottie_error_animation).visibility = View.VISIBLE

        btnYes.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    /**
     * Confirmation for the YouTube path. Yes uploads to the user's default channel only when type
     * equals youtubeTypeUpload; with any other type Yes just closes the dialog and leaves the
     * screen open. No closes the dialog and finishes the activity.
     */
    fun askToUpload(type:Int) {
        if (isFinishing) return
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        val window: Window = dialog.window!!
        window.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val btnYes: Button = dialog.findViewById(R.id.yes)
        val btnNo: Button = dialog.findViewById(R.id.cancel)
        btnNo.text = activity.getString(R.string.no)
        dialog.findViewById<TextView>(R.id.dialog_title).setText(R.string.do_you_want_to_upload)
        btnYes.setOnClickListener {
            dialog.dismiss()
            if(type==youtubeTypeUpload) {
                val defaultChannelID: String = HelperClass.getUserDefaultChannelId(activity)
                startUploading(defaultChannelID)
            }
        }
        btnNo.setOnClickListener {
            dialog.dismiss()
            activity.finish()
        }
        dialog.show()
    }

    /**
     * Confirmation for Facebook and scraped links, both sent as content type youtube_link to the
     * default channel. For a scraped link the content is the link, a fixed marker string and the
     * image URL joined with no spaces, so both travel in one field. For a Facebook link photo is
     * ignored and the link goes alone. Any other type makes Yes only close the dialog.
     */
    fun askToUpload(type:Int,link:String,photo:String) {
        if (isFinishing) return
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_logout_or_random_comfirmations)
        val window: Window = dialog.window!!
        window.attributes.windowAnimations = R.style.CustomAnimation_slide_bottom
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val btnYes: Button = dialog.findViewById(R.id.yes)
        val btnNo: Button = dialog.findViewById(R.id.cancel)
        btnNo.text = activity.getString(R.string.no)
        dialog.findViewById<TextView>(R.id.dialog_title).setText(R.string.do_you_want_to_upload)
        btnYes.setOnClickListener {
            dialog.dismiss()
            if(type==facebookTypeUpload) {
                val defaultChannelID: String = HelperClass.getUserDefaultChannelId(activity)
                startUploading(defaultChannelID,"youtube_link",link)
            }else  if(type==randomLinkTypeUpload) {
                val defaultChannelID: String = HelperClass.getUserDefaultChannelId(activity)
                startUploading(defaultChannelID,"youtube_link",link+"voxo%#%thumb"+photo)
            }
        }
        btnNo.setOnClickListener {
            dialog.dismiss()
            activity.finish()
        }
        dialog.show()
    }

    /**
     * finishAffinity also closes the activities below this one in the task that share its
     * affinity, not only this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    override fun onPause() {
        super.onPause()
        // The screen closes whenever it is paused, so leaving the app abandons the share; answers
        // that come after that show no dialog on the closed screen.
        onBackPressed()
    }

    /**
     * Extracts a video id from a YouTube URL: it strips the scheme and domain, tries the id
     * patterns in order, and returns the first pattern's group 1.
     */
    public inner class YouTubeHelper {

        /**
         * Anchored at the start; the scheme, www and m parts are all optional, so a bare youtu.be/
         * prefix also matches.
         */
        internal val youTubeUrlRegEx = "^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/"
        /**
         * Tried in this order. The last pattern matches a run of id characters at the start of the
         * string, and since the run may be empty it matches any input.
         */
        internal val videoIdRegex = arrayOf("\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9_\\-]*)")

        /**
         * A watch URL is left as watch?v=abc123&t=5 after stripping, and the first pattern
         * captures abc123. A short link is left as xyz?t=1, which fails the first three patterns,
         * and the last one captures xyz. If no id characters lead the string, the result is empty
         * rather than null.
         */
        fun extractVideoIdFromUrl(url: String): String? {


            val youTubeLinkWithoutProtocolAndDomain = youTubeLinkWithoutProtocolAndDomain(url)

            for (regex in videoIdRegex) {
                val compiledPattern = Pattern.compile(regex)
                val matcher = compiledPattern.matcher(youTubeLinkWithoutProtocolAndDomain)

                if (matcher.find()) {
                    return matcher.group(1)
                }
            }

            return null
        }

        private fun youTubeLinkWithoutProtocolAndDomain(url: String): String {
            val compiledPattern = Pattern.compile(youTubeUrlRegEx)
            val matcher = compiledPattern.matcher(url)

            if (matcher.find()) {
                // replace removes every literal occurrence of the matched prefix text, not only
                // the leading one.
                return url.replace(matcher.group(), "")
            }
            return url
        }
    }

    /**
     * Shows the loader before the request and hides it afterwards; the network read happens in
     * doInBackground and the JSON parsing on the main thread.
     */
    protected inner class GetYoutubeVideoDetail() : AsyncTask<Void, Void, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            HelperClass.showLoader(activity)
        }

        override fun doInBackground(vararg params: Void): String? {
            // The fields parameter cuts the response down to each item's snippet title and
            // description; the API key comes from a string resource.
            val data = "https://www.googleapis.com/youtube/v3/videos?id=$youtubeVideoId&key=${getString(R.string.google_api_key)}&part=snippet&fields=items(snippet/title,snippet/description)"
            try {
                // Any network or HTTP error is logged and turned into null, which onPostExecute
                // treats as no data: the loader goes away and no prompt appears.
                return URL(data).readText()
            } catch (ex: Exception) {
                Log.e(TAG, "yourDataTask", ex)
                return null
            }
        }

        override fun onPostExecute(response: String?) {
            HelperClass.hideLoader()
            if (response != null){
                try {
                    // Reads items[0].snippet. An unknown id gives an empty items array, get(0)
                    // then throws JSONException, and the form stays editable with no prompt.
                    findViewById<CustomEditTextRegular>(R.id.post_title).setText(JSONObject(JSONObject(response).getJSONArray("items")
                            .get(0).toString()).getJSONObject("snippet").getString("title"))
                    findViewById<CustomEditTextRegular>(R.id.description).setText(JSONObject(JSONObject(response).getJSONArray("items")
                            .get(0).toString()).getJSONObject("snippet").getString("description"))
                    HelperClass.hideLoader()
                    // The prompt opens only after both fields have been filled.
                    askToUpload(youtubeTypeUpload)
                } catch (e: JSONException) {
                    Log.e(TAG, "Failure", e)
                }
            }
        }
    }

    /**
     * Hides the keyboard, closes the picker and writes the country name into the location field,
     * which both startUploading overloads send as the location.
     */
    override fun onSelectCountry(country_name:String,code:String,dialCode:String,flagRes:Int) {
        HelperClass.hideKeyboard(activity)
        countryPicker.dismiss()
        findViewById<CustomTextViewRegular>(R.id.location).text = country_name
    }
}
