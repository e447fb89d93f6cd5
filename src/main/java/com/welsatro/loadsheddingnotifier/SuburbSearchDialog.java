/*
 * Builds a dialog in code for finding a suburb by name. The typed term is trimmed, recorded in the
 * app's search history and handed to SearchTask, which runs findSuburbs off the main thread and
 * refills the shared results adapter with what comes back. Tapping a result passes it to
 * EditZoneDialog.startZone and opens an EditZoneDialog tagged "edit_zone", while the bottom button
 * defers to the host's showMissingAreaDialog. The host activity, captured in onAttach, must
 * implement NewZoneDialogManager, and the built dialog is passed to its showDialog before being
 * returned.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The easy suburb search: a name search of Eskom's suburbs.
 */
public class SuburbSearchDialog extends DialogFragment {
    /**
     * Not final, so tests can point it at another server, as AppHarness.startEskom does; the
     * URL-encoded term is appended, and the query asks for at most 300 matches.
     */
    static String searchUrl = "http://loadshedding.eskom.co.za/LoadShedding/FindSuburbs?maxResults=300&searchText=";
    /**
     * Set in onAttach, which runs before onCreateDialog, from the attaching Context; a host that
     * does not implement NewZoneDialogManager makes the cast throw ClassCastException.
     */
    private NewZoneDialogManager manager;
    /**
     * Created in onCreateDialog and read by SearchTask.onPostExecute and the item click listener,
     * so a finished search updates the list shown in this dialog; each row shows
     * Suburb.toString().
     */
    private ArrayAdapter<Suburb> results;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        manager = (NewZoneDialogManager) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText searchText = new EditText(getActivity());
        searchText.setHint("Suburb name");
        layout.addView(searchText);
        Button searchButton = new Button(getActivity());
        searchButton.setText("Search");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String term = searchText.getText().toString().trim();
                // A blank or all-space term neither reaches the history nor starts a request.
                if (term.length() == 0)
                    return;
                ((BaseApp) getActivity().getApplication()).getSearchHistory().add(term);
                // AsyncTask.execute runs doInBackground off the main thread and then onPostExecute
                // back on it.
                new SearchTask().execute(term);
            }
        });
        layout.addView(searchButton);

        results = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<Suburb>());
        ListView resultList = new ListView(getActivity());
        resultList.setAdapter(results);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // startZone is given the suburb and its name before the edit dialog is created;
                // the "edit_zone" tag is also the one ZoneListActivity.refreshZone looks the
                // dialog up by.
                Suburb suburb = results.getItem(position);
                EditZoneDialog.startZone(getActivity(), suburb, suburb.name);
                EditZoneDialog.newInstance(0).show(getActivity().getSupportFragmentManager(), "edit_zone");
            }
        });
        layout.addView(resultList);

        Button missingButton = new Button(getActivity());
        missingButton.setText("Can't find your area?");
        missingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manager.showMissingAreaDialog();
            }
        });
        layout.addView(missingButton);

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Find your suburb")
                .setView(layout)
                .create();
        // The manager receives the dialog before the framework shows it; ZoneListActivity's
        // showDialog does nothing with it.
        manager.showDialog(dialog);
        return dialog;
    }

    /**
     * The suburbs whose names hold the term, or null when Eskom gives no answer.
     */
    static List<Suburb> findSuburbs(String term) {
        try {
            // URLEncoder turns spaces into '+' and escapes other reserved characters, so "Paarl
            // Central" is sent as Paarl+Central; every Java runtime supports UTF-8, so the
            // UnsupportedEncodingException branch is not expected to run.
            String body = EskomStatusJob.fetch(searchUrl + URLEncoder.encode(term, "UTF-8"));
            // A null body is passed on as null, which SearchTask reports as a connection error; an
            // empty JSON array instead yields an empty list and no message.
            if (body == null)
                return null;
            List<Suburb> suburbs = new ArrayList<>();
            JSONArray rows = new JSONArray(body);
            for (int i = 0; i < rows.length(); ++i) {
                JSONObject row = rows.getJSONObject(i);
                // Every row must carry all five keys with the right types. One missing or mistyped
                // value throws JSONException and discards the whole result, including rows already
                // parsed.
                suburbs.add(new Suburb(row.getString("Name"), row.getString("MunicipalityName"), row.getString("ProvinceName"), row.getInt("Id"), row.getInt("Total")));
            }
            return suburbs;
        } catch (JSONException | UnsupportedEncodingException e) {
            return null;
        }
    }

    private class SearchTask extends AsyncTask<String, Void, List<Suburb>> {
        @Override
        protected List<Suburb> doInBackground(String... terms) {
            // Only the first term is searched; execute is always called with exactly one.
            return findSuburbs(terms[0]);
        }

        @Override
        protected void onPostExecute(List<Suburb> suburbs) {
            // Old matches are cleared even when the search fails, so an error leaves an empty list
            // rather than stale results.
            results.clear();
            if (suburbs == null)
                Toast.makeText(results.getContext(), "Error searching Eskom's suburbs. Please check your Internet connection.", Toast.LENGTH_LONG).show();
            else
                results.addAll(suburbs);
        }
    }
}
