/* Stand-in for the country picker library's CountryPicker (com.mukesh, not served): a dialog with the given title
   and a list of the countries of java.util.Locale, by display name, each with its dial code from libphonenumber; a
   tap tells the listener (the caller dismisses the dialog). */
package com.mukesh.countrypicker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialogTitle";

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setTitle(requireArguments().getString(ARG_TITLE));
        }
        List<Country> countries = new ArrayList<>();
        PhoneNumberUtil phoneNumbers = PhoneNumberUtil.getInstance();
        for (String code : Locale.getISOCountries()) {
            if (phoneNumbers.getSupportedRegions().contains(code)) {
                countries.add(new Country(new Locale("", code).getDisplayCountry(), code,
                        "+" + phoneNumbers.getCountryCodeForRegion(code)));
            }
        }
        countries.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        // The dialog holds only this list, with no search field and no flag images, unlike the
        // library's picker, whose dialog has a search box that filters the countries and shows
        // each country's flag.
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, countries));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Country country = countries.get(position);
            if (listener != null) {
                listener.onSelectCountry(country.name, country.code, country.dialCode, 0);
            }
        });
        return list;
    }

    private static final class Country {

        final String name;
        final String code;
        final String dialCode;

        Country(String name, String code, String dialCode) {
            this.name = name;
            this.code = code;
            this.dialCode = dialCode;
        }

        @Override
        public String toString() {
            return name + " (" + dialCode + ")";
        }
    }
}
