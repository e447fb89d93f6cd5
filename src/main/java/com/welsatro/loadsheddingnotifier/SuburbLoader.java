/*
 * Fetches the suburb list for one id from the Eskom web service on a background thread and loads
 * it into a Spinner. onPreExecute shows a progress dialog on the UI thread. doInBackground
 * downloads the JSON text, and onPostExecute hands it to showSuburbs, which dismisses the dialog,
 * parses the rows and sets the spinner's adapter. A null download shows an error dialog instead,
 * and the spinner still gets an adapter, which is then empty.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuburbLoader extends AsyncTask<Integer, Integer, String>
{
    private Context context;
    private Spinner spinner;
    private ProgressDialog progressDialog = null;

    /**
     * Returns the whole response body for the id as a String, or null. Null comes back after three
     * non-200 responses in a row, or at once on any URL or I/O exception.
     */
    private String fetchSuburbs(int id)
    {
        Log.d("debug", "getSuburbs()");
        try
        {
            // Only a non-200 response is retried; any exception ends the attempts
            for(int tries = 0; tries < 3; ++tries)
            {
                BufferedReader in = null;
                BufferedInputStream isr = null;
                InputStream is = null;

                try
                {
                    URL u = new URL(suburbUrl+id);
                    HttpURLConnection conn = (HttpURLConnection)u.openConnection();
                    // getResponseCode sends the request and waits for the reply, so network errors
                    // usually surface here as IOException.
                    int respCode = conn.getResponseCode();

                    Log.d("findSuburbs", "Got response: " + respCode + ", Length: " + conn.getHeaderField("content-length"));
                    if (respCode == 200)
                    {
                        is = conn.getInputStream();

                        isr = new BufferedInputStream(is);
                        in = new BufferedReader(new InputStreamReader(isr));
                        // The content-length header only sets the starting capacity of the
                        // StringBuilder, with 10000 passed to IntParser as the fallback. The read
                        // loop below does not depend on it, so a wrong header value doesn't cut
                        // the body short.
                        int size = IntParser.parseOrDefault(conn.getHeaderField("content-length"), 10000);

                        char[] buffer = new char[4096];
                        StringBuilder sb = new StringBuilder(size);

                        int len;
                        // Reads in 4096-char chunks until read returns -1 at end of stream, then
                        // appends exactly len chars from each chunk.
                        while((len = in.read(buffer, 0, buffer.length)) != -1)
                            sb.append(buffer, 0, len);
                        return sb.toString();
                    }
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                    break;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    break;
                }
                finally
                {
                    // This finally runs after the return above as well, so the reader and both
                    // streams are closed whether or not a body was read. Each close catches its
                    // own exception so that the others still run.
                    if (in != null)
                    {
                        try
                        {
                            in.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (isr != null)
                    {
                        try
                        {
                            isr.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (is != null)
                    {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Reached only after three non-200 responses.
            return null;
        }
        finally
        {
            Log.d("debug", "~getSuburbs()");
        }
    }

    /**
     * The id is appended straight onto the end of this URL, whose query already asks for up to
     * 10000 rows on a single page.
     */
    static String suburbUrl = "http://loadshedding.eskom.co.za/LoadShedding/GetSurburbData/?pageSize=10000&pageNum=1&searchTerm=&id=";
    public SuburbLoader(Context context, Spinner spinner)
    {
        this.context = context;
        this.spinner = spinner;
        progressDialog = new ProgressDialog(context);
    }

    @Override
    protected String doInBackground(Integer... ids)
    {
        // Only the first id is used, and calling execute with no ids throws
        // ArrayIndexOutOfBoundsException here.
        return fetchSuburbs(ids[0]);
    }

    @Override
    protected void onPostExecute(String json)
    {
        showSuburbs(json);
    }

    @Override
    protected void onPreExecute()
    {
        // onPreExecute runs on the UI thread before doInBackground, so the dialog is up during the
        // download and showSuburbs later dismisses it.
        progressDialog.setMessage("Getting suburbs from Eskom");
        progressDialog.show();
        super.onPreExecute();
    }

    private void showSuburbs(String json)
    {
        if(progressDialog != null)
            progressDialog.dismiss();

        ArrayList<Suburb> data = new ArrayList<Suburb>();
        if(json != null)
        {
            // A blank Suburb with id 0 is always the first entry when data arrives, so the spinner
            // starts with an empty choice.
            data.add(new Suburb("", "", "", 0, 0));
            try
            {
                JSONObject obj = new JSONObject(json);
                JSONArray arr = obj.getJSONArray("Results");
                // Each row must have id, Tot and text; a missing key throws JSONException, which
                // ends the loop and keeps the rows added so far.
                for(int i = 0; i < arr.length(); ++i)
                {
                    JSONObject row = arr.getJSONObject(i);
                    int id = row.getInt("id");
                    int tot = row.getInt("Tot");
                    String text = row.getString("text");

                    Suburb suburb = new Suburb(text, "", "", id, tot);
                    // Rows whose Tot is 0 are left out of the list.
                    if(tot == 0)
                        continue;
                    data.add(suburb);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage("Error getting suburbs from Eskom.  Please check your Internet connection.")
                    .create();
            dialog.show();
        }


        // The adapter is set even after an error, so the spinner's old entries are replaced by an
        // empty list.
        ArrayAdapter<Suburb> dataAdapter = new ArrayAdapter<Suburb>(context, android.R.layout.simple_spinner_item, data);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);
    }
 }
