/*
 * Holds an Eskom suburb's name, municipality, province, id and tot, and turns them into one JSON
 * string and back so they can travel in job extras.
 */
package com.welsatro.loadsheddingnotifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Eskom suburb. Municipal zones use id -1.
 */
public class Suburb {
    String name;
    String municipality;
    String province;
    int id;
    int tot;

    public Suburb(String name, String municipality, String province, int id, int tot) {
        this.name = name;
        this.municipality = municipality;
        this.province = province;
        this.id = id;
        this.tot = tot;
    }

    public int getId() {
        return id;
    }

    /**
     * One string holding every field, for job extras.
     */
    public static String serialize(Suburb suburb) {
        // Wraps the checked JSONException in an unchecked one, so callers need not catch it.
        try {
            return new JSONObject().put("name", suburb.name).put("municipality", suburb.municipality)
                    .put("province", suburb.province).put("id", suburb.id).put("tot", suburb.tot).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The suburb that serialize wrote, or null when the text is not one.
     */
    public static Suburb deserialize(String text) {
        try {
            JSONObject obj = new JSONObject(text);
            // A missing key, a wrong type, or text that is not JSON (including "") throws
            // JSONException, which becomes null.
            return new Suburb(obj.getString("name"), obj.getString("municipality"), obj.getString("province"), obj.getInt("id"), obj.getInt("tot"));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // ArrayAdapter shows each item through toString, so suburb spinners list the names.
        return name;
    }
}
