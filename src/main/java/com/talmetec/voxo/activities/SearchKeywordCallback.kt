/*
 * Retrofit callback that fills HomeScreen's search suggestion list from a SearchKeywordModel
 * response. On a response it first hides the progress bar and the "no results" text and shows the
 * list. It then logs out on a 401, fills the list with result titles when status is true, or hides
 * the list and shows the "no results" text. Tapping a suggestion copies it into the search field,
 * runs the screen adapter's keyword search, then hides the suggestion layout and the keyboard. Any
 * exception while handling the response, such as a null body or activity, is caught and only
 * printed.
 */
package com.talmetec.voxo.activities

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.HelperClass
import com.talmetec.voxo.custom_classes.CustomEditTextRegular
import com.talmetec.voxo.custom_classes.CustomTextViewRegular
import com.talmetec.voxo.model.search_keyword_model.SearchKeywordModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class SearchKeywordCallback(private val screen: HomeScreen) :
    Callback<SearchKeywordModel>{

    override fun onResponse(
        call: Call<SearchKeywordModel>,
        response: Response<SearchKeywordModel>
    ) {

        try {
            screen.findViewById<ProgressBar>(R.id.search_progress_bar).visibility = View.GONE
            screen.findViewById<CustomTextViewRegular>(R.id.no_search_found).visibility = View.GONE
            screen.findViewById<ListView>(R.id.search_result_list).visibility = View.VISIBLE
            // A 401 ends the session through HelperClass and skips the list update, leaving the
            // list visible from the lines above.
            if (response.code() == 401) {
                HelperClass.logOutDueToUnauthorization(screen.activity!!)
            } else {
                if (response.body()!!.status) {

                    // Titles are copied into a nullable array sized to the result list, so an
                    // empty result shows an empty list rather than the "no results" text.
                    val searchKeywordArr: Array<String?> = Array(response.body()!!.result.size) { null }
                    for (i in 0 until response.body()!!.result.size) {
                        searchKeywordArr[i] = (response.body()!!.result[i].title)
                    }
                    val adapter =
                        ArrayAdapter(
                            screen.activity!!,
                            android.R.layout.simple_list_item_1,
                            android.R.id.text1,
                            searchKeywordArr
                        )
                    screen.findViewById<ListView>(R.id.search_result_list).adapter = adapter
                    screen.findViewById<ListView>(R.id.search_result_list).onItemClickListener =
                        object : AdapterView.OnItemClickListener {
                            override fun onItemClick(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                screen.findViewById<CustomEditTextRegular>(R.id.searched_text).setText(searchKeywordArr[position].toString())
                                // Places the cursor at the end of the inserted text.
                                screen.findViewById<CustomEditTextRegular>(R.id.searched_text).setSelection(screen.findViewById<CustomEditTextRegular>(R.id.searched_text).text.length)
                                screen.adapter!!.searchKeyword(searchKeywordArr[position].toString())
                                screen.findViewById<RelativeLayout>(R.id.search_list_layout).visibility =
                                    View.GONE
                                HelperClass.hideKeyboard(screen.activity!!)
                            }
                        }

                } else {
                    // A false status hides the list that was just made visible above.
                    screen.findViewById<ListView>(R.id.search_result_list).visibility = View.GONE
                    screen.findViewById<CustomTextViewRegular>(R.id.no_search_found).visibility =
                        View.VISIBLE
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On a network failure only the spinner and the empty text are hidden, so the list keeps its
     * previous visibility and contents.
     */
    override fun onFailure(call: Call<SearchKeywordModel>, t: Throwable) {
        screen.findViewById<ProgressBar>(R.id.search_progress_bar).visibility = View.GONE
        screen.findViewById<CustomTextViewRegular>(R.id.no_search_found).visibility = View.GONE
        t.printStackTrace()
    }


}
