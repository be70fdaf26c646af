package com.dalnolin.linktodo.server;

import android.content.Context;

import com.dalnolin.linktodo.Host;
import com.dalnolin.linktodo.application.Keys;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts data on the server stand-in through its own endpoints, as another device of a user would,
 * and reads it back.
 */
public class Seed {
    static final ServerStandIn S = Host.SERVER;

    /** Logs a device in; returns {akey, uid}. */
    public static String[] login(String did) throws Exception {
        // Calls on S are made under its lock so seeding does not interleave with other code that
        // locks S.
        synchronized (S) {
            @SuppressWarnings("unchecked")
            Map<String, Object> r = (Map<String, Object>) S.login(null, form("did", did));
            return new String[]{(String) r.get("akey"), (String) r.get("uid")};
        }
    }

    /** Logs this device in as LoginActivity does and stores its akey and uid; returns the akey. */
    public static String user(Context app, String did) throws Exception {
        String[] login = login(did);
        Keys.setAKey(app, login[0]);
        Keys.setUID(app, login[1]);
        // The returned akey is what later Seed calls pass to act as this customer.
        return login[0];
    }

    /** Calls an endpoint as the customer with this akey; returns the JSON answer. */
    public static String call(String akey, String endpoint, String... pairs) throws Exception {
        synchronized (S) {
            return new Gson().toJson(S.call(endpoint, S.customer(akey), form(pairs)));
        }
    }

    /** Makes a tag; returns its id. */
    public static String tag(String akey, String name, int color) throws Exception {
        call(akey, "saveTag", "type", "0", "data", "{\"tag\":\"" + name + "\",\"color\":" + color + "}");
        // The id comes from index 0 of the full tag list, which is the newest tag.
        return tags(akey).get(0).get("_id").toString();
    }

    /** Makes a to-do on top of the tag; returns its id. */
    public static String todo(String akey, String tagId, String title, String url) throws Exception {
        call(akey, "saveToDo", "data", "{\"tag\":\"" + tagId + "\",\"title\":\"" + title + "\",\"url\":\"" + url + "\"}");
        return todos(akey, tagId).get(0).get("_id").toString();
    }

    /**
     * Another user ("device-owner") makes the open tag "team", and the customer with this akey
     * joins it as a reader; returns {owner's akey, tag id}.
     */
    public static String[] joinedTag(String akey) throws Exception {
        String[] owner = login("device-owner");
        String team = tag(owner[0], "team", 0xFF66BB6A);
        call(owner[0], "changeOpenTag", "tag_id", team, "flag", "Y");
        // Type 1 with name#uid joins the owner's tag, which the call above has just set open with
        // flag Y.
        call(akey, "saveTag", "type", "1", "data", "{\"tag\":\"team#" + owner[1] + "\"}");
        return new String[]{owner[0], team};
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> tags(String akey) throws Exception {
        // Gson turns each entry into a map with numbers as Double, which is why tests compare
        // colours as doubles.
        return new Gson().fromJson(call(akey, "getTagList", "skip", "-1", "limit", "-1"), List.class);
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> todos(String akey, String tagId) throws Exception {
        return new Gson().fromJson(call(akey, "getToDoList", "tag_id", tagId, "skip", "-1", "limit", "-1"), List.class);
    }

    static Map<String, String> form(String... pairs) {
        Map<String, String> form = new HashMap<>();
        // Reads the arguments as key and value pairs; a later duplicate key replaces an earlier
        // one, and an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) form.put(pairs[i], pairs[i + 1]);
        return form;
    }
}
