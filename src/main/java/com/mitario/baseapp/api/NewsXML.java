/*
 * Downloads an XML news feed, caches it as a file in the app cache directory and parses it into
 * News objects. fetchXML drives the flow. A per-source timestamp in preferences decides whether
 * getFileFromLink refreshes the file, writing the HTTP or HTTPS body through
 * copyInputStreamToFile. A pull parser over the file then goes to parseXMLAndStoreIt. Each stage
 * prints and swallows its exceptions, so callers always get a list back, possibly empty.
 */
package com.mitario.baseapp.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsXML {

    private static final String PREFMAIN_FILE = "prefs_file";
    private static final String XML_UPDATE_TIME = "XML_UPDATE_TIME";
    public volatile boolean parsingComplete = true;
    private String urlString = null;
    private XmlPullParserFactory xmlFactoryObject;

    /**
     * getFileFromLink uses only this stored result of redirect, so its https prefix check applies
     * to the redirected string rather than to the argument.
     */
    public NewsXML(String url) {
        urlString = com.mitario.baseapp.api.requests.ServerAPIClient.redirect(url);
    }

    /**
     * A null active network, as with no connection at all, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Fills one reusable News from the text of recognised tags and, at each closing item tag,
     * stores a copy and starts afresh. Later tags overwrite earlier ones, so of link, guid and
     * origLink the last one seen wins. Values set outside any item, such as a channel title, reach
     * the first item unless its own tags replace them.
     */
    private ArrayList<News> parseXMLAndStoreIt(XmlPullParser myParser) {

        ArrayList<News> newsList = new ArrayList<> ();
        try {

            int event;
            News currentNews = new News();
            String currentTag = "";
            event = myParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    // text belongs to the tag just opened; after a closing tag it belongs to none
                    case XmlPullParser.START_TAG:
                        currentTag = myParser.getName();
                        break;
                    case XmlPullParser.END_TAG:
                        currentTag = "";
                        break;
                    case XmlPullParser.TEXT:
                        String text = myParser.getText();

                        if (currentTag.equalsIgnoreCase("title")) {
                            currentNews.setTitle(text);
                        } else if (currentTag.equalsIgnoreCase("description")) {
                            currentNews.setSnippet(text);
                        } else if ((currentTag.equalsIgnoreCase("author") || currentTag.equalsIgnoreCase("atom:name")) && currentNews.getSnippet() == null) {
                            // Author names fill the snippet only while no description has been
                            // seen for this item; a description arriving later still replaces
                            // them.
                            currentNews.setSnippet(text);
                        } else if (currentTag.equalsIgnoreCase("link") || currentTag.equalsIgnoreCase("guid") || currentTag.equalsIgnoreCase("feedburner:origLink")) {
                            currentNews.setLink(text);
                        } else if (currentTag.startsWith("pubDate") || currentTag.startsWith("atom:publishDate")) {
                            currentNews.setDate(text);
                        }
                        break;
                }
                // Runs after the switch has already cleared currentTag; the item match is
                // case-sensitive, unlike the field tag checks above.
                if (event == XmlPullParser.END_TAG) {
                    if (myParser.getName().equals("item")) {
                        Logs.logMsg("news found = " + currentNews);
                        newsList.add(new News(currentNews));
                        currentNews = new News();
                    }
                }
                event = myParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Returning in finally hands back the items finished before any parse error; a
            // trailing item that never reached its closing tag is dropped.
            return	newsList;
        }
    }

    /**
     * The result is never null: a failure before parsing, such as no file after a failed download,
     * gives an empty list, and a parse error gives the items read so far.
     */
    public ArrayList<News> fetchXML(String sourceName) {
        ArrayList<News> newsList = new ArrayList<>();
        try {
            String filename =  TextUtil.getFile(sourceName) + ".xml";
            Logs.logMsg("filename to save:" + filename);
            // The default of 0 makes the first call for each source download no matter what file
            // is cached.
            Long lastCheck = PrefUtils.loadFromPrefsLong(XML_UPDATE_TIME + sourceName, 0L);

            File file = new 	File(MainApplication.getAppContext().getCacheDir(), filename);
            //update if it does not exist or is older than a third of THIRTY_MIN_MS
            if (!file.exists()
                    || lastCheck < System.currentTimeMillis()-TimeUtil.THIRTY_MIN_MS/3) {

                getFileFromLink(file);
                // Saved even when the download failed, since getFileFromLink swallows its errors,
                // so a retry waits out the interval unless the file is missing or empty.
                PrefUtils.saveToPrefsLong(XML_UPDATE_TIME+sourceName, System.currentTimeMillis());
            }

            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream	bis = new BufferedInputStream(fis);

            //if the file still 0 bytes then get it again
            if(bis.available() < 1){
                getFileFromLink(file);
                PrefUtils.saveToPrefsLong(XML_UPDATE_TIME+sourceName, System.currentTimeMillis());
                bis.close();
                fis = new FileInputStream(file);
                bis = new BufferedInputStream(fis);
                Logs.logMsg("try again to get the data.");
            }

            xmlFactoryObject = XmlPullParserFactory.newInstance();
            XmlPullParser myParser = xmlFactoryObject.newPullParser();
            // Off so that prefixed names like atom:name and feedburner:origLink arrive in that
            // literal form, which is what the tag checks compare against.
            myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            myParser.setInput(bis, null);
            ArrayList<News> news = parseXMLAndStoreIt(myParser);

            newsList.addAll(news);
            fis.close();
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            return	newsList;
        }
    }

    /**
     * Does one GET with a 15 s connect and 10 s read timeout and writes the body over the file; a
     * failure before the body arrives is only printed and leaves the existing file as it was.
     */
    private void getFileFromLink(File file) {
        try {
            URL url = new URL(urlString);

            InputStream is = null;
            Logs.logMsg("urlString:" + urlString);
           if(urlString.startsWith("https")) {
               // the platform's certificate and host checks stay in force
               HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
               urlConnection.setReadTimeout(10000);
               urlConnection.setConnectTimeout(15000);
               urlConnection.setRequestMethod("GET");
               urlConnection.setDoInput(true);
               urlConnection.connect();
               is = urlConnection.getInputStream();
           }
           else{
               HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
               urlConnection.setReadTimeout(10000);
               urlConnection.setConnectTimeout(15000);
               urlConnection.setRequestMethod("GET");
               urlConnection.setDoInput(true);
               urlConnection.connect();
               is = urlConnection.getInputStream();
           }


            copyInputStreamToFile(is, file);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates the file on open and copies 1 KB chunks until read returns -1; try-with-resources
     * closes both streams, the connection's input included. An error mid-copy keeps the bytes
     * written so far, and fetchXML re-downloads only a zero-byte file.
     */
    private void copyInputStreamToFile(InputStream in,	File file) {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file, false)) {
            // Copy the bits from	inputstream	to outputstream
            byte[] buf = new byte[1024];
            int	len;
            while (	(len = input.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
