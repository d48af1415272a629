/*
 * Looks up lyrics for an artist and title by POSTing a query URL and reading the reply as UTF-8
 * text. The text between the last lyrics tags is stored in lyricsText; if it contains "Not found"
 * the method returns "error". Otherwise the text between the last url tags, with a mobile-skin
 * parameter added, is stored in lyricsUrl and returned. Both static fields are cleared at the
 * start of each call, and any failure is logged and ends with null.
 */
package com.zendanor.denonaudio;

import android.net.Uri;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

public class LyricsFetcher {

    static String lyricsText;
    static String lyricsUrl;

    public static String fetchLyrics(String artist, String title) {
        HttpResponse response;
        InputStream in = null;

        // Artist and title are encoded here already.
        String wikiQuery = "http://lyrics.wikia.com/api.php?action=lyrics"
                + "&artist=" + urlEncode(artist)
                + "&song=" + urlEncode(title)
                + "&fmt=xml&func=getSong";
        
        // If the query is not a valid URI, uri stays null and the raw query string is sent
        // instead.
        URI uri = null;
        try {
            // The one-argument URI constructor takes the encoded query as it is.
            uri = new URI(wikiQuery);
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
        }

        String encodedQuery = null;
        if (uri != null) {
            encodedQuery = uri.toASCIIString();
        }

        if (encodedQuery == null) {
            encodedQuery = wikiQuery;
        }

        // Cleared first so that a failed call never returns the previous song's URL.
        lyricsText = null;
        lyricsUrl = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(encodedQuery);
            response = client.execute(httppost);
            HttpEntity entity = response.getEntity();
            in = entity.getContent();
        } catch(Exception e) {
            AppLog.error("::Lyrics::", "Error in http connection "+e.toString());
            in = null;
        }

        // When the request failed, in is null and building the reader throws, so the catch below
        // logs it and null is returned.
        try {
            BufferedReader reader = 
                    new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            if (null != in) {
                in.close();
            }
            String result = sb.toString();
            AppLog.error("::Lyrics::", "RESULT: " + result);
            // The 8 skips the opening tag; for "<lyrics>abc</lyrics>" the start is 0+8 and the end
            // is 11, giving "abc". If either tag is missing, substring throws and the catch
            // handles it.
            lyricsText = result.substring(result.lastIndexOf("<lyrics>")+8, result.lastIndexOf("</lyrics>"));
            
            if (lyricsText.contains("Not found")) {
                AppLog.error("::Lyrics::", "===========================================");
                AppLog.error("::Lyrics::", "NO LYRICS FOUND!");
                AppLog.error("::Lyrics::", "Artist = " + artist);
                AppLog.error("::Lyrics::", "Song = " + title);
                AppLog.error("::Lyrics::", "===========================================");
                return "error";
            }
            
            // The 5 is the length of the opening url tag, so only the text between the tags is
            // kept.
            lyricsUrl = result.substring(result.lastIndexOf("<url>")+5, result.lastIndexOf("</url>"));
            lyricsUrl += "?useskin=wikiamobile";  // return the mobile skin 
            AppLog.debug("::Lyrics::", lyricsUrl);
        } catch (Exception e) {
            AppLog.error("::Lyrics::", "Error converting result "+e.toString());
        }
        // This is null unless the url was extracted, because any exception above skips that
        // assignment.
        return lyricsUrl;
    }

    private static String urlEncode(String s) {
        return Uri.encode(s);
    }
    
    public static String getLyrics(String artist, String title) {
        return fetchLyrics(artist, title);
    }
}
