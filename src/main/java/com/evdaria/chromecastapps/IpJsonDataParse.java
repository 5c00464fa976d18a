/*
 * Fetches a geo-IP JSON document in the background from the URL in the geoipjson resource. Back on
 * the main thread, it stores the country code and country name in the default shared preferences
 * under user_ip_country and user_ip_country_name.
 */
package com.evdaria.chromecastapps;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class IpJsonDataParse extends AsyncTask<String, String, JSONObject> {

	// variables
	JSONObject json;
	boolean dataFetched;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	// background data parse
	@Override
	protected JSONObject doInBackground(String... args) {

		// get the remote json
		String url = UILApplication.getContext().getString(R.string.geoipjson);
		// A null result is passed on, and onPostExecute treats it as nothing to save.
		json = JSONParser.getJSONFromUrl(url);

		// Set even when the fetch returned null.
		dataFetched = true;

		return json;

	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);

		try {
			String country_code = null;
			String country_name = null;

			// A failed fetch (null) keeps the values stored before.
			if (json == null) return;
			// Both keys are read before any write, so a missing key throws JSONException and
			// nothing is saved, which keeps the previous values.
			country_code = json.getString("country_code");
			country_name = json.getString("country_name");

			// save country code in shared preferences
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(UILApplication.getContext());
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("user_ip_country", country_code);
			editor.putString("user_ip_country_name", country_name);
			editor.commit();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
