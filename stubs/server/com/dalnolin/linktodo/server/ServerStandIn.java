/*
 * Stands in for the app's own REST server (network/ApiService at ApiClient.MAIN_API_SERVER), which
 * can't be had here. It serves every endpoint the app calls on loopback, with its state in memory:
 * a 200 body is JSON encoded with util.Crypto, a failure is status 400 with {"Message": code}.
 *
 * saveTag type 1 joins an open tag named by the text "name#UID": the tag's name, '#', and its
 * owner's uid (a leading '#' before the name is allowed).
 */
package com.dalnolin.linktodo.server;

import com.dalnolin.linktodo.util.Crypto;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ServerStandIn extends Dispatcher {

    /** The version settings getVersionCheck answers with. */
    public int verCode = 12;
    public String verName = "1.23";
    public boolean forceUpdate;
    public String shutdownMsg = "";

    static class Customer {
        String id, did, akey, uid;
        boolean removeAd;
        final List<String> tagOrder = new ArrayList<>();
    }

    static class Tag {
        String id, name, ownerId;
        int color;
        boolean open;
        /** member customer id → writer */
        final Map<String, Boolean> members = new LinkedHashMap<>();
        final List<Todo> todos = new ArrayList<>();
    }

    static class Todo {
        String _id, tag, url, title, img;
        boolean complete;
    }

    static class Failure extends Exception {
        Failure(String code) {
            super(code);
        }
    }

    final Map<String, Customer> customers = new LinkedHashMap<>();
    final Map<String, Tag> tags = new LinkedHashMap<>();
    final Map<String, String> shares = new HashMap<>();
    final Map<String, String> transfers = new HashMap<>();
    final Gson gson = new Gson();
    private MockWebServer mServer;

    /**
     * Starts on a free loopback port and returns the base URL for "linktodo.api.server".
     */
    public String start() throws IOException {
        mServer = new MockWebServer();
        mServer.setDispatcher(this);
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
        return mServer.url("/").toString();
    }

    public synchronized void reset() {
        customers.clear();
        tags.clear();
        shares.clear();
        transfers.clear();
        verCode = 12;
        forceUpdate = false;
        shutdownMsg = "";
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        Map<String, String> form = parseForm(request.getBody().readUtf8());
        String path = request.getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        try {
            Object body = "getVersionCheck".equals(endpoint) ? versionCheck(form)
                    : "loginAccount".equals(endpoint) ? login(request.getHeader("akey"), form)
                    : call(endpoint, customer(request.getHeader("akey")), form);
            return new MockResponse().setResponseCode(200).setBody(Crypto.Encryption(gson.toJson(body)));
        } catch (Failure f) {
            JsonObject error = new JsonObject();
            error.addProperty("Message", f.getMessage());
            return new MockResponse().setResponseCode(400).setBody(error.toString());
        }
    }

    Customer customer(String akey) throws Failure {
        for (Customer c : customers.values()) {
            if (c.akey.equals(akey)) return c;
        }
        throw new Failure("key_expired");
    }

    Object versionCheck(Map<String, String> form) throws Failure {
        int appCode;
        try {
            appCode = Integer.parseInt(form.get("ver_code"));
        } catch (NumberFormatException e) {
            throw new Failure("invalid_param");
        }
        boolean update = verCode > appCode;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ver_code", String.valueOf(verCode));
        r.put("ver_name", verName);
        r.put("update", update ? "Y" : "N");
        r.put("force", update && forceUpdate ? "Y" : "N");
        r.put("shutdown_msg", shutdownMsg);
        return r;
    }

    /** A key the server gave out logs in its own account; any other key logs in the device's. */
    Object login(String akey, Map<String, String> form) throws Failure {
        String did = form.get("did");
        if (did == null || did.isEmpty()) throw new Failure("invalid_param");
        Customer c = null;
        for (Customer each : customers.values()) {
            if (each.akey.equals(akey)) c = each;
        }
        if (c == null) {
            for (Customer each : customers.values()) {
                if (each.did.equals(did)) c = each;
            }
        }
        if (c == null) {
            c = new Customer();
            c.id = newId();
            c.did = did;
            c.uid = newId().substring(0, 6).toUpperCase();
            customers.put(c.id, c);
        }
        c.akey = newId();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("akey", c.akey);
        r.put("uid", c.uid);
        r.put("remove_ad", c.removeAd);
        return r;
    }

    Object call(String endpoint, Customer me, Map<String, String> form) throws Failure {
        Map<String, Object> ok = new LinkedHashMap<>();
        switch (endpoint) {
            case "validatedPlayStorePayment":
                // the purchase check: no purchase is accepted here
                throw new Failure("invalid_purchase");
            case "registDataTransfer": {
                if (!me.uid.equals(form.get("uid"))) throw new Failure("invalid_customer");
                String id = newId();
                transfers.put(id, me.id);
                ok.put("_id", id);
                return ok;
            }
            case "getDataTransfer": {
                Customer from = customers.get(transfers.remove(String.valueOf(form.get("_id"))));
                if (from == null || from == me) throw new Failure("transfer_expired");
                for (Tag t : tags.values()) {
                    if (t.ownerId.equals(from.id)) t.ownerId = me.id;
                    Boolean writer = t.members.remove(from.id);
                    if (writer != null && !t.ownerId.equals(me.id)) t.members.putIfAbsent(me.id, writer);
                }
                List<String> moved = new ArrayList<>(from.tagOrder);
                moved.removeAll(me.tagOrder);
                me.tagOrder.addAll(0, moved);
                from.tagOrder.clear();
                return ok;
            }
            case "registShare": {
                Tag t = visibleTag(me, form.get("tag_id"));
                String id = newId();
                shares.put(id, t.id);
                ok.put("_id", id);
                return ok;
            }
            case "getShare": {
                Tag t = tags.get(shares.get(String.valueOf(form.get("_id"))));
                if (t == null) throw new Failure("invalid_tag");
                join(me, t);
                return ok;
            }
            case "getTagList":
            case "getTagListSummary": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String id : me.tagOrder) {
                    Tag t = tags.get(id);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("_id", t.id);
                    m.put("tag", t.name);
                    m.put("color", t.color);
                    m.put("sort", list.size());
                    m.put("writer", isWriter(me, t));
                    m.put("shared", !t.members.isEmpty());
                    if (endpoint.equals("getTagList")) {
                        int done = 0;
                        for (Todo todo : t.todos) if (todo.complete) done++;
                        m.put("progress", done);
                        m.put("size", t.todos.size());
                        m.put("open", t.open);
                    }
                    list.add(m);
                }
                return page(list, form);
            }
            case "saveTag":
                return saveTag(me, form);
            case "deleteTag": {
                Tag t = visibleTag(me, form.get("tag_id"));
                if (t.ownerId.equals(me.id)) {
                    tags.remove(t.id);
                    for (Customer c : customers.values()) c.tagOrder.remove(t.id);
                } else {
                    t.members.remove(me.id);
                    me.tagOrder.remove(t.id);
                }
                return ok;
            }
            case "sortingTag": {
                List<String> order = ids(form.get("data"));
                order.retainAll(me.tagOrder);
                me.tagOrder.removeAll(order);
                me.tagOrder.addAll(0, order);
                return ok;
            }
            case "changeOpenTag": {
                Tag t = writableTag(me, form.get("tag_id"));
                t.open = "Y".equals(form.get("flag"));
                return ok;
            }
            case "getInviteList": {
                Tag t = visibleTag(me, form.get("tag_id"));
                List<Map<String, Object>> list = new ArrayList<>();
                list.add(member(customers.get(t.ownerId).uid, true));
                for (Map.Entry<String, Boolean> e : t.members.entrySet()) {
                    list.add(member(customers.get(e.getKey()).uid, e.getValue()));
                }
                return list;
            }
            case "changeInviteUser": {
                Tag t = writableTag(me, form.get("tag_id"));
                Customer user = byUid(form.get("uid"));
                if ("1".equals(form.get("type"))) {
                    if (user.id.equals(t.ownerId) || t.members.containsKey(user.id)) throw new Failure("exist_data");
                    t.members.put(user.id, false);
                    user.tagOrder.add(0, t.id);
                } else if ("2".equals(form.get("type"))) {
                    ownTag(me, t);
                    if (t.members.remove(user.id) == null) throw new Failure("invalid_customer");
                    user.tagOrder.remove(t.id);
                } else {
                    throw new Failure("invalid_param");
                }
                return ok;
            }
            case "changeWriterPermissionTag": {
                Tag t = visibleTag(me, form.get("tag_id"));
                ownTag(me, t);
                Customer user = byUid(form.get("uid"));
                if (!t.members.containsKey(user.id)) throw new Failure("invalid_customer");
                t.members.put(user.id, "ADD".equals(form.get("flag")));
                return ok;
            }
            case "getToDoList":
                return page(new ArrayList<>(visibleTag(me, form.get("tag_id")).todos), form);
            case "saveToDo": {
                Todo sent = gson.fromJson(form.get("data"), Todo.class);
                if (sent == null || sent.title == null || sent.title.isEmpty()) throw new Failure("invalid_param");
                Tag t = writableTag(me, sent.tag);
                Todo todo = sent._id == null ? null : findTodo(sent._id);
                if (todo == null) {
                    todo = new Todo();
                    todo._id = newId();
                } else {
                    writableTag(me, todo.tag).todos.remove(todo);
                }
                todo.tag = t.id;
                todo.title = sent.title;
                todo.url = sent.url;
                todo.img = sent.img;
                t.todos.add(0, todo);
                return ok;
            }
            case "changeStatusToDo": {
                Todo todo = findTodo(form.get("todo_id"));
                if (todo == null) throw new Failure("invalid_data");
                Tag t = writableTag(me, todo.tag);
                if ("1".equals(form.get("type"))) todo.complete = "Y".equals(form.get("value"));
                else if ("0".equals(form.get("type"))) t.todos.remove(todo);
                else throw new Failure("invalid_param");
                return ok;
            }
            case "sortingToDo": {
                Tag t = writableTag(me, form.get("tag_id"));
                List<Todo> sorted = new ArrayList<>();
                for (String id : ids(form.get("data"))) {
                    for (Todo todo : t.todos) if (todo._id.equals(id)) sorted.add(todo);
                }
                t.todos.removeAll(sorted);
                t.todos.addAll(0, sorted);
                return ok;
            }
            default:
                throw new Failure("invalid_param");
        }
    }

    Object saveTag(Customer me, Map<String, String> form) throws Failure {
        JsonObject data = gson.fromJson(String.valueOf(form.get("data")), JsonObject.class);
        String text = data == null || !data.has("tag") ? "" : data.get("tag").getAsString().trim();
        if (text.isEmpty()) throw new Failure("invalid_param");
        if ("1".equals(form.get("type"))) {
            int at = text.lastIndexOf('#');
            if (at < 0) throw new Failure("invalid_param");
            String name = text.substring(0, at).replaceFirst("^#", "");
            Customer owner = byUid(text.substring(at + 1).trim());
            for (Tag t : tags.values()) {
                if (t.ownerId.equals(owner.id) && t.name.equals(name)) {
                    join(me, t);
                    return new JsonObject();
                }
            }
            throw new Failure("invalid_tag");
        }
        String id = form.get("tag_id");
        Tag t;
        if (id == null || id.isEmpty()) {
            for (String own : me.tagOrder) {
                if (tags.get(own).ownerId.equals(me.id) && tags.get(own).name.equals(text)) throw new Failure("exist_tag");
            }
            t = new Tag();
            t.id = newId();
            t.ownerId = me.id;
            tags.put(t.id, t);
            me.tagOrder.add(0, t.id);
        } else {
            t = writableTag(me, id);
        }
        t.name = text;
        t.color = data.has("color") ? data.get("color").getAsInt() : 0;
        return new JsonObject();
    }

    void join(Customer me, Tag t) throws Failure {
        if (t.ownerId.equals(me.id) || t.members.containsKey(me.id)) throw new Failure("exist_tag");
        if (!t.open) throw new Failure("private_tag");
        t.members.put(me.id, false);
        me.tagOrder.add(0, t.id);
    }

    Tag visibleTag(Customer me, String id) throws Failure {
        Tag t = id == null ? null : tags.get(id);
        if (t == null || !(t.ownerId.equals(me.id) || t.members.containsKey(me.id))) throw new Failure("invalid_tag");
        return t;
    }

    /** A tag that the customer may change: its owner or a member with writer permission. */
    Tag writableTag(Customer me, String id) throws Failure {
        Tag t = visibleTag(me, id);
        if (!isWriter(me, t)) throw new Failure("invalid_tag");
        return t;
    }

    void ownTag(Customer me, Tag t) throws Failure {
        if (!t.ownerId.equals(me.id)) throw new Failure("invalid_tag");
    }

    boolean isWriter(Customer me, Tag t) {
        return t.ownerId.equals(me.id) || Boolean.TRUE.equals(t.members.get(me.id));
    }

    Customer byUid(String uid) throws Failure {
        for (Customer c : customers.values()) {
            if (c.uid.equals(uid)) return c;
        }
        throw new Failure("invalid_customer");
    }

    Todo findTodo(String id) {
        for (Tag t : tags.values()) {
            for (Todo todo : t.todos) if (todo._id.equals(id)) return todo;
        }
        return null;
    }

    /** skip is a page index and limit its size; -1 for either gives everything. */
    static <T> List<T> page(List<T> list, Map<String, String> form) throws Failure {
        int skip, limit;
        try {
            skip = Integer.parseInt(form.get("skip"));
            limit = Integer.parseInt(form.get("limit"));
        } catch (NumberFormatException e) {
            throw new Failure("invalid_param");
        }
        if (skip < 0 || limit < 0) return list;
        int from = Math.min(list.size(), skip * limit);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + limit)));
    }

    List<String> ids(String json) throws Failure {
        try {
            String[] ids = gson.fromJson(json, String[].class);
            List<String> list = new ArrayList<>();
            for (String id : ids) list.add(id);
            return list;
        } catch (RuntimeException e) {
            throw new Failure("invalid_param");
        }
    }

    static Map<String, Object> member(String uid, boolean writer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", uid);
        m.put("writer", writer);
        return m;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
