/* Stand-in for the country picker library's CountryPickerListener (com.mukesh, not served): told of the country
   tapped in CountryPicker (its name, ISO code, dial code like "+91", and a flag drawable id, 0 as no flags ship). */
package com.mukesh.countrypicker.interfaces;

public interface CountryPickerListener {

    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
