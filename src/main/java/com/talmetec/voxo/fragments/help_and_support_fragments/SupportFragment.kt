/*
 * Shows a support contact form, fills it from stored user data, checks it, and posts the message
 * to the server with Retrofit without blocking the UI. Android calls onCreateView, then
 * onViewCreated, which runs init. init sets up the country picker and the send button. Tapping
 * send runs sendSupportRequest, which validates the fields and then calls sendMessageToSupport to
 * make the network call. The Retrofit callbacks hide the loader and show either a dialog or a
 * snackbar. The country_code text view holds the dial code. Both onSelectCountry and init write to
 * it, and the submitted mobile number is built from it.
 */
package com.talmetec.voxo.fragments.help_and_support_fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.ApiServices
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomEditTextRegular
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.interfaces.ApiInterface
import com.talmetec.voxo.model.contact_us_model.ContactModel
import com.mukesh.countrypicker.fragments.CountryPicker
import com.mukesh.countrypicker.interfaces.CountryPickerListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys that newInstance uses to store its two strings and that onCreate uses to read them
 * back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [SupportFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SupportFragment : Fragment(), CountryPickerListener  {
    /**
     * Set from the arguments in onCreate, and stays null when the fragment has no arguments
     * bundle.
     */
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Created in init. It can only be opened from the click listener that init installs, so it is
     * always set before onSelectCountry dismisses it.
     */
    private lateinit var countryPicker: CountryPicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init() looks up views with requireView(), so it runs once each view has been created.
        init()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_support, container, false)
    }

    /**
     * Registers this fragment as the picker's listener, so a picked country arrives in
     * onSelectCountry. It also fills the form fields from HelperClass and wires the send button.
     */
    private fun init() {
        countryPicker = CountryPicker.newInstance(getString(R.string.select_country_code))
        countryPicker.setListener(this)
        requireView().findViewById<CustomTextViewRegular>(R.id.country_code).setOnClickListener {
            // The `!!` requires the fragment to have a fragmentManager, which holds while it is
            // attached.
            countryPicker.show(this@SupportFragment.fragmentManager!!, "COUNTRY_PICKER")
        }

        requireView().findViewById<CustomEditTextRegular>(R.id.user_name).setText(HelperClass.getUserName(activity))
        requireView().findViewById<CustomEditTextRegular>(R.id.user_email).setText(HelperClass.getUserEmail(activity))
        // A blank stored dial code falls back to "+91". For example, a stored "" shows "+91", and
        // a stored "+44" shows "+44". The stored value is read once for the check and again for
        // the text.
        if (HelperClass.getCountryDialCode(activity).isNotBlank()) {
            requireView().findViewById<CustomTextViewRegular>(R.id.country_code).text = HelperClass.getCountryDialCode(activity)
        } else {
            requireView().findViewById<CustomTextViewRegular>(R.id.country_code).text = "+91"
        }
        requireView().findViewById<CustomEditTextRegular>(R.id.user_mobile_number).setText(HelperClass.getUserMobileNumber(activity))
        requireView().findViewById<LinearLayout>(R.id.send).setOnClickListener {
            sendSupportRequest()
        }
    }

    /**
     * Checks name, email, mobile number and message in that order and stops at the first blank
     * one, so only one snackbar appears. With both the name and the message empty, only the name
     * prompt shows. Text made only of spaces counts as blank.
     */
    private fun sendSupportRequest() {
        if (requireView().findViewById<CustomEditTextRegular>(R.id.user_name).text.toString().isBlank()) {
            HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), activity!!.getString(R.string.please_enter_your_name))
        } else if (requireView().findViewById<CustomEditTextRegular>(R.id.user_email).text.toString().isBlank()) {
            HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout) ,activity!!.getString(R.string.enter_email))
        } else if (requireView().findViewById<CustomEditTextRegular>(R.id.user_mobile_number).text.toString().isBlank()) {
            HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), activity!!.getString(R.string.enter_mobile_number))
        } else if (requireView().findViewById<CustomEditTextRegular>(R.id.message).text.isBlank()) {
            HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), activity!!.getString(R.string.enter_message))
        } else {
            // The dial code and the typed number are joined with no separator. For example, "+91"
            // and "9876543210" become "+919876543210". The dial code itself is not validated here.
            sendMessageToSupport(
                requireView().findViewById<CustomEditTextRegular>(R.id.user_name).text.toString(),
                requireView().findViewById<CustomEditTextRegular>(R.id.user_email).text.toString(),
                requireView().findViewById<CustomTextViewRegular>(R.id.country_code).text.toString() +
                        requireView().findViewById<CustomEditTextRegular>(R.id.user_mobile_number).text.toString(),
                requireView().findViewById<CustomEditTextRegular>(R.id.message).text.toString()
            )
        }
    }

    /**
     * Only sends the request and shows the loader when HelperClass.getNetworkInfo reports a
     * connection. The form-urlencoded request also carries the stored auth token and user ID.
     */
    private fun sendMessageToSupport(name: String, email: String, mobileNumber: String, message: String) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity)
            val apiInterface = ApiServices.apiService().create(ApiInterface::class.java)
            val contactModel: Call<ContactModel> = apiInterface.sendMessageToSupport(
                "application/x-www-form-urlencoded",
                HelperClass.getAuthToken(activity),
                HelperClass.getUserID(activity),
                name,
                email,
                mobileNumber,
                message
            )
            // enqueue returns at once, and the callbacks run later. By then the fragment's view
            // may already be gone, which is why both callbacks read the nullable view before using
            // it.
            contactModel.enqueue(object : Callback<ContactModel?> {
                override fun onResponse(
                    call: Call<ContactModel?>,
                    response: Response<ContactModel?>
                ) {
                    try {
                        HelperClass.hideLoader()
                        // A 401 logs the user out, and the body is not read.
                        if (response.code() == 401) {
                            HelperClass.logOutDueToUnauthorization(activity)
                        } else {
                            // A successful status and a failed status both show the server's
                            // message in an alert dialog; only the true case passes the extra
                            // flag. An unsuccessful response other than 401 has a null body in
                            // Retrofit, so the `!!` throws and control moves to the catch block.
                            if (response.body()!!.status) {
                                HelperClass.showSimpleAlertDialog(activity, response.body()!!.message, true)
                            } else {
                                HelperClass.showSimpleAlertDialog(activity, response.body()!!.message)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // When the view no longer exists, the method returns early and skips the
                        // snackbar.
                        val root = view ?: return
                        HelperClass.snackbar(activity, root.findViewById(R.id.main_layout), activity!!.getString(R.string.try_again))
                    }
                }

                // Called when the request could not be completed or its response could not be
                // converted. The loader is hidden before the view check, so it is dismissed even
                // if the view is gone.
                override fun onFailure(
                    call: Call<ContactModel?>,
                    t: Throwable
                ) {
                    t.printStackTrace()
                    HelperClass.hideLoader()
                    val root = view ?: return
                    HelperClass.snackbar(activity, root.findViewById(R.id.main_layout), activity!!.getString(R.string.try_again))
                }
            })
        } else {
            // No connection: no loader is shown and no request is made.
            HelperClass.snackbar(activity, requireView().findViewById(R.id.main_layout), activity!!.getString(R.string.check_internet_connection))
        }
    }

    /**
     * Only the dial code argument is used; it replaces the country_code text before the picker
     * closes. The name, ISO code and flag are ignored.
     */
    override fun onSelectCountry(country_name: String?, counter_iso_code: String?, country_code: String?, country_flag_image: Int) {
        requireView().findViewById<CustomTextViewRegular>(R.id.country_code).text = country_code
        countryPicker.dismiss()
    }


    /**
     * newInstance puts both strings into the arguments bundle, where onCreate reads them.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SupportFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
