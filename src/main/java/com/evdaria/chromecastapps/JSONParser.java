/*
 * Reads a whole HTTP GET response as UTF-8 text and turns it into a JSONObject on the calling
 * thread. Network and parse errors are logged and become a null result.
 */
package com.evdaria.chromecastapps;

import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONParser {

    /**
     * GETs the url and parses the body. Any failure gives null.
     */
    public static JSONObject getJSONFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with a newline because readLine strips line endings; JSON
                    // ignores the extra whitespace.
                    sb.append(line).append('\n');
                }
                reader.close();
                return new JSONObject(sb.toString());
            } finally {
                // Runs whether parsing succeeded or threw, so the connection is released before
                // the outer catch logs.
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("JSONParser", e.toString());
            return null;
        }
    }
}
