/*
 * Talks to a per-user web service over HTTP and turns its JSON replies into model objects.
 * Requests are built on getDefaultParams and sent through one lazily built client to the base URL
 * that checkIdCe picks. Callers that pass a Callback get either a result or a localized error
 * string. List and detail fetches parse inside an AsyncTask, then either store the results through
 * RealmManager or hand them straight to the callback. Reading notifications are queued as stored
 * items and replayed by handleNetworkPendingItems until the server confirms them. Most calls need
 * a logged-in user from RealmManager.getUser, while checkUser and subscribe take a User that has
 * not been saved.
 */
package com.seltevan.fr.managers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Patterns;

import com.seltevan.fr.R;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.models.Article;
import com.seltevan.fr.models.Comment;
import com.seltevan.fr.models.Contact;
import com.seltevan.fr.models.Document;
import com.seltevan.fr.models.Filter;
import com.seltevan.fr.models.Folder;
import com.seltevan.fr.models.InfoUI;
import com.seltevan.fr.models.NetworkPendingItems;
import com.seltevan.fr.models.Organisation;
import com.seltevan.fr.models.Theme;
import com.seltevan.fr.models.User;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes only static members, so callers use it without creating an instance. Its one piece of
 * state is the shared HTTP client held in client.
 */
public class NetworkManager {

    /**
     * Log tag used by the parsing tasks when they catch a JSON, date or download error.
     */
    private static final String TAG = "NetworkManager";
    /**
     * Shared client, null until getClient first runs. Every request in this class goes through it,
     * so the settings applied in getClient reach all of them.
     */
    private static AsyncHttpClient client = null;

    /**
     * Builds the client on first use and returns the same instance afterwards. Nothing resets it,
     * so a change to these settings only takes effect once the static field is rebuilt in a new
     * process.
     */
    private static AsyncHttpClient getClient() {
        if (client == null) {
            // The arguments turn off the library's no-response workaround and set 80 and 443 as
            // the plain and TLS ports.
            client = new AsyncHttpClient(false, 80, 443);
            // Allows redirect chains that revisit a URL, so a server that bounces between
            // addresses does not end the request with a circular-redirect error.
            client.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
            // Forces HTTP/1.1 for every request made through this client.
            client.getHttpClient().getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_1);
        }
        return client;
    }

    /**
     * Builds the fields that every call sends. Both token and uuid carry the registration id from
     * SharedPreferencesManager, and the user's identifier is Base64-encoded, so user.getIdCe must
     * be non-null before this runs. A new map is made on each call, so a caller that adds to the
     * RequestParams built from it does not affect other requests.
     */
    protected static HashMap<String, String> getDefaultParams(Context context, User user, String task) {
        HashMap<String, String> params = new HashMap<String, String>();

        // format, type and version are fixed. getPostRequestUrl copies version and format into
        // POST URLs, so changing them here changes both the body and the URL.
        params.put("format", "raw");
        params.put("type", "AND");
        params.put("token", SharedPreferencesManager.getRegistrationId(context));
        params.put("uuid", SharedPreferencesManager.getRegistrationId(context));
        params.put("version", "v2");
        // getBytes uses the platform default charset, and the bytes are then encoded with the
        // library's DEFAULT flags.
        params.put("identifiant_ce", Base64.encodeToString(user.getIdCe().getBytes(), Base64.DEFAULT));
        // The task names the server operation. GET requests carry it only here, while POST
        // requests also carry it in the URL.
        params.put("task", task);
        // Reads the installed versionName. If the package lookup throws NameNotFoundException, the
        // field is still sent, holding the literal UNDEFINED.
        try {
            params.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            params.put("app_version", "UNDEFINED");

        }

        return params;
    }

    /**
     * Wraps the default map in the library's parameter object, so each caller can add its own
     * fields before sending.
     */
    protected static RequestParams getRequestParams(Context context, User user, String task) {
        return new RequestParams(getDefaultParams(context, user, task));
    }

    /**
     * Builds the POST target from the user's base URL. The base is expected to already hold a
     * query string, as the ones set by checkIdCe do, so fields are appended with '&'. For task T
     * the result is base + '&task=T&version=v2&format=raw'. The other default fields travel in the
     * body only.
     */
    protected static String getPostRequestUrl(Context context, User user, String task) {
        // The full default map is built only to read version and format back, which keeps the URL
        // in step with the body.
        HashMap<String, String> params = getDefaultParams(context, user, task);
        String url = user.getURL() + "&task=" + task;

        url += "&version=" + params.get("version");
        url += "&format=" + params.get("format");

        return url;
    }

    /**
     * Logs a user in. It resolves the server from idCe, posts email and password, and on a success
     * status checks the account flags in a fixed order, where the first failing flag chooses the
     * error message. The new User is filled from the reply and passed to callback.onSuccess. It is
     * not written to storage here, so the caller decides whether to keep it.
     */
    public static void checkUser(String idCe, final String email, final String password, final Context context, final Callback callback) {
        final User user = new User();

        user.setIdCe(idCe);
        // Must run before any URL or parameter is built, because it sets the URL and server type
        // that getPostRequestUrl and onFailure below depend on. If idCe matches none of the known
        // forms, both are left as the new User had them.
        checkIdCe(user);
        RequestParams params = getRequestParams(context, user, "webservices.check_user");

        // Credentials go in the POST body beside the default fields, not in the URL built below.
        params.put("email", email);
        params.put("password", password);
        // The POST URL repeats the task name, so the task appears in both the query string and the
        // body.
        getClient().post(getPostRequestUrl(context, user, "webservices.check_user"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A missing body arrives as null and is reported as a missing-JSON error instead
                // of being parsed.
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    // Decodes the reply bytes with the platform default charset.
                    final String jsonString = new String(response);

                    try {
                        JSONObject json = new JSONObject(jsonString);

                        // Any status other than exactly success, including a missing status, is
                        // reported as wrong information.
                        if (!checkParamString(json, "status", "success"))
                            callback.onFailure(context.getResources().getString(R.string.wrong_info));
                        else {
                            // Once the status is success the data object must exist; if it is
                            // absent, getJSONObject throws and the catch below reports the generic
                            // error. checkParamBool treats a missing flag as a mismatch, so a
                            // reply without blacklisted is reported as blacklisted, and one
                            // without password is reported as a bad password.
                            JSONObject data = json.getJSONObject("data");
                            // A present but null id_utilisateur means the server found no account.
                            // A missing key does not take this branch and falls through to the
                            // flag checks.
                            if (data.has("id_utilisateur") && data.isNull("id_utilisateur"))
                                callback.onFailure(context.getResources().getString(R.string.unknown_account));
                            else if (!checkParamBool(data, "password", true))
                                callback.onFailure(context.getResources().getString(R.string.bad_password));
                            else if (!checkParamBool(data, "blacklisted", false))
                                callback.onFailure(context.getResources().getString(R.string.blacklisted));
                            else if (!checkParamBool(data, "validate", true))
                                callback.onFailure(context.getResources().getString(R.string.not_validated));
                            else {
                                // Each profile field is copied only when its key is present, so an
                                // absent key leaves that field as the new User had it. A url in
                                // the reply replaces the base URL that checkIdCe picked.
                                if (data.has("id_utilisateur"))
                                    user.setId(data.getInt("id_utilisateur"));
                                if (data.has("prenom"))
                                    user.setFirstName(data.getString("prenom"));
                                if (data.has("nom"))
                                    user.setLastName(data.getString("nom"));
                                if (data.has("url"))
                                    user.setURL(data.getString("url"));
                                // The email comes from the argument, not the reply. The UUID is
                                // the same registration id that was sent as token and uuid.
                                user.setEmail(email);
                                user.setUUID(SharedPreferencesManager.getRegistrationId(context));
                                // Passes the filled User object, not a string, unlike the other
                                // success paths of this class.
                                callback.onSuccess(user);

                            }
                        }
                    } catch (JSONException e) {
                        // Any parse failure, such as a non-integer id or a missing data object,
                        // ends in the generic error message.
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.random_error));
                    }
                }
            }

            // Runs for transport failures and non-2xx statuses. DEDIE is the type checkIdCe sets
            // when the identifier was a typed web address, and that case gets a message that also
            // points at the URL. Every other type gets the plain server-down message.
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (user.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });
    }

    /**
     * Records that the current user read an article without waiting for an answer. The request is
     * queued in storage and the whole queue is then replayed, so older unconfirmed notifications
     * are retried too. No callback is taken, and a failed send stays queued for the next replay.
     */
    public static void notifyReadingArticle(int idArticle, Context context) {
        final User currentUser = RealmManager.getUser();
        String task = "webservices.notifier_lecture_article";
        RequestParams paramsPost = getRequestParams(context, currentUser, task);

        // Ids are put as ints, but after storage they exist only as text, because the queue keeps
        // only the parameters' string form.
        paramsPost.put("id_article", idArticle);
        paramsPost.put("id_utilisateur", currentUser.getId());

        createNetworkPendingItems("POST", getPostRequestUrl(context, currentUser, task), paramsPost);
        handleNetworkPendingItems();
    }

    /**
     * Stores one deferred request. Its id is the current queue size plus one, so with two items
     * queued the new one gets id 3. The parameters are kept only as the text from
     * params.toString(), which handleNetworkPendingItems splits back apart.
     */
    public static void createNetworkPendingItems(String type, String url, RequestParams params) {
        List<NetworkPendingItems> list = RealmManager.getNetworkPendingItems();
        NetworkPendingItems item = new NetworkPendingItems();

        item.setId(list.size() + 1);
        item.setUrl(url);
        item.setType(type);
        item.setParameters(params.toString());
        // The item is written before any send, so the request persists even if the app stops
        // before the replay.
        RealmManager.writeObjectToRealm(item);
    }

    /**
     * Replays every queued request and deletes an item only when the server answers with
     * data.result true. Sends run asynchronously, so this method returns before any reply arrives.
     * Failed or unconfirmed items stay in storage for a later call.
     */
    public static void handleNetworkPendingItems() {
        List<NetworkPendingItems> list = RealmManager.getNetworkPendingItems();

        for (final NetworkPendingItems item : list) {

            // A fresh parameter set is rebuilt for each item from its stored text.
            RequestParams params = new RequestParams();
            // Stored parameters are the "key=value&key=value" form of the original RequestParams
            final String[] tab = item.getParameters().split("&");

            // split drops trailing empty pieces, so a zero-length array happens only when the
            // stored text is made of separators alone. Such an item is removed without being sent.
            if (tab.length == 0) {
                RealmManager.deleteObjectFromRealm(item);
                continue;
            }

            // Each piece is cut at its first '=', so 'a=1' gives key a and value 1, and 'b=x=y'
            // gives key b and value 'x=y'.
            for (String str: tab) {
                int idx = str.indexOf("=");
                String key = str.substring(0, idx);
                String value = str.substring(idx + 1, str.length());
                // Every value goes back in as a string, whatever type it was first put with.
                params.put(key, value);
            }

            // Only POST and GET items are replayed. An item with any other type is neither sent
            // nor removed.
            switch (item.getType()) {
                case "POST":
                    // For items created by notifyReadingArticle, the stored URL already holds
                    // task, version and format, and the rebuilt fields go in the body.
                    getClient().post(item.getUrl(), params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            // A null body, or a reply without a true data.result, leaves the item
                            // queued.
                            if (response != null) {
                                final String jsonString = new String(response);

                                try {
                                    JSONObject json = new JSONObject(jsonString);

                                    JSONObject data = json.getJSONObject("data");
                                    // The handler captures item, which is why it is final, and
                                    // removes it from storage only after the server confirms.
                                    if (checkParamBool(data, "result", true))
                                        RealmManager.deleteObjectFromRealm(item);
                                } catch (JSONException e) {
                                    // A malformed reply is only logged, and the item stays in
                                    // storage for the next replay.
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A transport failure does nothing here, so the item simply remains
                        // queued.
                        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {

                        }
                    });
                    break;
                case "GET":
                    // Uses the same confirmation rule as the POST branch, with the rebuilt fields
                    // sent in the query string.
                    getClient().get(item.getUrl(), params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            if (response != null) {
                                final String jsonString = new String(response);

                                try {
                                    JSONObject json = new JSONObject(jsonString);

                                    JSONObject data = json.getJSONObject("data");
                                    if (checkParamBool(data, "result", true))
                                        RealmManager.deleteObjectFromRealm(item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {

                        }
                    });
                    break;
            }

        }
    }

    /**
     * Fetches one article, stores it through RealmManager and reports success with an empty
     * string. The article is not passed to the callback, so the caller reads it back from storage.
     * When title, text, author or date is missing or null in the reply, it gets localized
     * placeholder text; other missing fields are left unset.
     */
    public static void getArticle(String idArticle, final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();
        RequestParams params = getRequestParams(context, currentUser, "webservices.get_article");

        // The article id is sent as the String it was given, while id_utilisateur comes from the
        // stored user.
        params.put("id_article", idArticle);
        params.put("id_utilisateur", currentUser.getId());
        // This is a GET to the base URL, so every default field, task included, travels in the
        // query string.
        getClient().get(currentUser.getURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    // JSON parsing, date formatting and the storage write run on a background
                    // thread. The Integer result is a string resource id for an error, or null for
                    // success, and onPostExecute turns it into the callback on the main thread.
                    new AsyncTask<Void, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Void... voids) {
                            try {
                                JSONObject json = new JSONObject(jsonString);

                                // A status other than success returns the wrong-information
                                // resource without touching storage.
                                if (!checkParamString(json, "status", "success"))
                                    return R.string.wrong_info;
                                else {
                                    // A missing data object throws and ends as the generic error.
                                    JSONObject object = json.getJSONObject("data");
                                    Article article = new Article();

                                    // Each field is set only when its key exists and is not JSON
                                    // null, because getString on a null value would return the
                                    // text null instead of failing.
                                    if (object.has("id_article") && !object.isNull("id_article")) {
                                        article.setId(object.getInt("id_article"));
                                    }
                                    if (object.has("id_theme") && !object.isNull("id_theme")) {
                                        article.setIdTheme(object.getInt("id_theme"));
                                    }
                                    // A missing title becomes the localized no_title text, so an
                                    // article stored here never has an unset title.
                                    if (object.has("titre") && !object.isNull("titre")) {
                                        article.setTitle(object.getString("titre"));
                                    }
                                    else
                                        article.setTitle(context.getString(R.string.no_title));
                                    if (object.has("icon") && !object.isNull("icon")) {
                                    }

                                    if (object.has("lien") && !object.isNull("lien")) {
                                        article.setLink(object.getString("lien"));
                                    }
                                    if (object.has("texte") && !object.isNull("texte")) {
                                        article.setText(object.getString("texte"));
                                    }
                                    else
                                        article.setText(context.getString(R.string.no_content));
                                    if (object.has("auteur") && !object.isNull("auteur")) {
                                        article.setAuthor(object.getString("auteur"));
                                    }
                                    else
                                        article.setAuthor(context.getString(R.string.no_author));
                                    // The server date is parsed as year-month-day
                                    // hour:minute:second and stored already formatted as a
                                    // medium-length date in the device locale. The time of day is
                                    // dropped, and the stored value is display text, not a date
                                    // that can be parsed again.
                                    if (object.has("date") && !object.isNull("date")) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        // A date in any other layout throws ParseException, which
                                        // discards the whole article and returns the generic
                                        // error.
                                        Date date = sdf.parse(object.getString("date"));
                                        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

                                        // A new formatter is made for each parse, so no formatter
                                        // is shared between background tasks.
                                        article.setDate(df.format(date));
                                    }
                                    else
                                        article.setDate(context.getString(R.string.no_date));
                                    if (object.has("video") && !object.isNull("video")) {
                                        article.setVideo(object.getString("video"));
                                    }
                                    // Boolean.valueOf gives true only for the text true in any
                                    // letter case, so a value such as 1 is stored as false.
                                    if (object.has("allday") && !object.isNull("allday")) {
                                        article.setAllDay(Boolean.valueOf(object.getString("allday")));
                                    }
                                    // Start and end dates are stored as the raw server text,
                                    // unlike the reformatted date above.
                                    if (object.has("date_debut") && !object.isNull("date_debut")) {
                                        article.setStartDate(object.getString("date_debut"));
                                    }
                                    if (object.has("date_fin") && !object.isNull("date_fin")) {
                                        article.setEndDate(object.getString("date_fin"));
                                    }
                                    if (object.has("localisation") && !object.isNull("localisation")) {
                                        article.setLocalisation(object.getString("localisation"));
                                    }
                                    // ordering and nbr_commentaires are read as text and then
                                    // parsed, which accepts both a JSON number and a numeric
                                    // string.
                                    if (object.has("ordering") && !object.isNull("ordering")) {
                                        article.setOrdering(Integer.parseInt(object.getString("ordering")));
                                    }
                                    if (object.has("nbr_commentaires") && !object.isNull("nbr_commentaires")) {
                                        article.setComments(Integer.parseInt(object.getString("nbr_commentaires")));
                                    }

                                    // The article is written only after every field has been
                                    // parsed, so a parse failure stores nothing.
                                    RealmManager.writeObjectToRealm(article);
                                }
                            } catch (JSONException e) {
                                // Logs the parser's message and maps the failure to the generic
                                // error resource.
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            } catch (ParseException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            }
                            // Null tells onPostExecute that the fetch succeeded.
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer error) {
                            // error is a resource id, resolved here against the captured context.
                            if (error != null)
                                callback.onFailure(context.getResources().getString(error));
                            else
                                callback.onSuccess("");
                        }
                    }.execute();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });
    }

    /**
     * Fetches the articles of one theme and makes storage match the reply. Stored articles of that
     * theme whose ids are absent from the reply are deleted, and then every parsed article is
     * written. With stored ids 1, 2 and 3 and a reply of 2, 3 and 4, only 1 is deleted before 2, 3
     * and 4 are written.
     */
    public static void getArticleList(final int idTheme, final Context context, final Callback callback) {

        final User currentUser = RealmManager.getUser();
        RequestParams params = getRequestParams(context, currentUser, "webservices.get_list_articles");

        // idTheme is final because the background task uses it to load the stored list.
        params.put("id_theme", idTheme);
        params.put("id_utilisateur", currentUser.getId());

        getClient().get(currentUser.getURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    new AsyncTask<Void, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Void... voids) {
                            try {
                                // The stored list is loaded before parsing, so each id seen in the
                                // reply can be struck off it. Whatever remains afterwards is
                                // stale.
                                List<Article> oldArticles = RealmManager.getArticleList(idTheme);

                                JSONObject json = new JSONObject(jsonString);

                                if (!checkParamString(json, "status", "success"))
                                    return R.string.wrong_info;
                                else {
                                    JSONObject data = json.getJSONObject("data");
                                    JSONArray array = data.getJSONArray("result");
                                    List<RealmObject> articleList = new ArrayList<RealmObject>();

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);

                                        Article article = new Article();

                                        // Only entries with an id take part in the matching. An
                                        // entry without one is still written but strikes nothing
                                        // off the stale list.
                                        if (object.has("id_article") && !object.isNull("id_article")) {
                                            article.setId(object.getInt("id_article"));

                                            // The loop stops at the first stored match, so each
                                            // reply entry strikes off at most one stored article.
                                            for (int j = 0; j < oldArticles.size(); j++) {
                                                if (oldArticles.get(j).getId() == article.getId()) {
                                                    oldArticles.remove(j);
                                                    break;
                                                }
                                            }
                                        }
                                        if (object.has("id_theme") && !object.isNull("id_theme")) {
                                            article.setIdTheme(object.getInt("id_theme"));
                                        }
                                        if (object.has("titre") && !object.isNull("titre")) {
                                            article.setTitle(object.getString("titre"));
                                        }
                                        else
                                            article.setTitle(context.getString(R.string.no_title));
                                        // Unlike getArticle, the list reply sets the icon.
                                        if (object.has("icon") && !object.isNull("icon")) {
                                            article.setIcon(object.getString("icon"));
                                        }

                                        if (object.has("lien") && !object.isNull("lien")) {
                                            article.setLink(object.getString("lien"));
                                        }
                                        if (object.has("texte") && !object.isNull("texte")) {
                                            article.setText(object.getString("texte"));
                                        }
                                        else
                                            article.setText(context.getString(R.string.no_content));
                                        if (object.has("auteur") && !object.isNull("auteur")) {
                                            article.setAuthor(object.getString("auteur"));
                                        }
                                        else
                                            article.setAuthor(context.getString(R.string.no_author));
                                        if (object.has("date") && !object.isNull("date")) {
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            Date date = sdf.parse(object.getString("date"));
                                            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

                                            article.setDate(df.format(date));
                                        }
                                        else
                                            article.setDate(context.getString(R.string.no_date));
                                        if (object.has("video") && !object.isNull("video")) {
                                            article.setVideo(object.getString("video"));
                                        }
                                        // note arrives as text and is parsed as a float;
                                        // getArticle does not read this field.
                                        if (object.has("note") && !object.isNull("note")) {
                                            article.setNote(Float.parseFloat(object.getString("note")));
                                        }
                                        if (object.has("allday") && !object.isNull("allday")) {
                                            article.setAllDay(Boolean.valueOf(object.getString("allday")));
                                        }
                                        if (object.has("date_debut") && !object.isNull("date_debut")) {
                                            article.setStartDate(object.getString("date_debut"));
                                        }
                                        if (object.has("date_fin") && !object.isNull("date_fin")) {
                                            article.setEndDate(object.getString("date_fin"));
                                        }
                                        if (object.has("localisation") && !object.isNull("localisation")) {
                                            article.setLocalisation(object.getString("localisation"));
                                        }
                                        if (object.has("ordering") && !object.isNull("ordering")) {
                                            article.setOrdering(Integer.parseInt(object.getString("ordering")));
                                        }
                                        if (object.has("nbr_commentaires") && !object.isNull("nbr_commentaires")) {
                                            article.setComments(Integer.parseInt(object.getString("nbr_commentaires")));
                                        }

                                        // Collected as RealmObject, so the whole batch can be
                                        // written in one writeArrayToRealm call.
                                        articleList.add(article);
                                    }

                                    // Stale articles are removed in their own transaction. isValid
                                    // skips objects that are no longer live in storage.
                                    Realm realm = RealmManager.getInstance();
                                    realm.beginTransaction();
                                    for (int i = 0; i < oldArticles.size(); i++) {
                                        Article article = oldArticles.get(i);
                                        if (article.isValid())
                                            article.removeFromRealm();
                                    }
                                    // The deletions are committed before writeArrayToRealm runs,
                                    // so they are a separate step from the write of the new batch.
                                    realm.commitTransaction();
                                    RealmManager.writeArrayToRealm(articleList);
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            } catch (ParseException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer error) {
                            if (error != null)
                                callback.onFailure(context.getResources().getString(error));
                            else
                                callback.onSuccess("");
                        }
                    }.execute();
                }
            }

            // There is no @Override here, but the signature matches the handler's failure method,
            // so it still overrides it, as at the other unannotated handlers.
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });
    }

    /**
     * Fetches every theme and syncs them with storage the way getArticleList does. Stored themes
     * whose id is missing from the reply are deleted, and then every parsed theme is written.
     * nb_articles is kept as the server's text.
     */
    public static void getThemeList(final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();
        RequestParams params = getRequestParams(context, currentUser, "webservices.get_list_themes");

        getClient().get(currentUser.getURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    new AsyncTask<Void, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Void... voids) {
                            try {
                                // Every stored theme is a candidate for deletion, not only those
                                // of one parent.
                                List<Theme> oldThemes = RealmManager.getThemeList();

                                JSONObject json = new JSONObject(jsonString);

                                if (!checkParamString(json, "status", "success"))
                                    return R.string.wrong_info;
                                else {
                                    JSONObject data = json.getJSONObject("data");
                                    JSONArray array = data.getJSONArray("result");
                                    List<RealmObject> themeList = new ArrayList<RealmObject>();

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);

                                        Theme theme = new Theme();

                                        // A theme without id_theme is still written but matches no
                                        // stored theme.
                                        if (object.has("id_theme") && !object.isNull("id_theme")) {
                                            theme.setId(object.getInt("id_theme"));

                                            for (int j = 0; j < oldThemes.size(); j++) {
                                                if (oldThemes.get(j).getId() == theme.getId()) {
                                                    oldThemes.remove(j);
                                                    break;
                                                }
                                            }
                                        }
                                        if (object.has("titre") && !object.isNull("titre")) {
                                            theme.setTitle(object.getString("titre"));
                                        }
                                        if (object.has("nb_articles") && !object.isNull("nb_articles")) {
                                            theme.setNbArticle(object.getString("nb_articles"));
                                        }
                                        if (object.has("icon") && !object.isNull("icon")) {
                                            theme.setIcon(object.getString("icon"));
                                        }
                                        if (object.has("ordering") && !object.isNull("ordering")) {
                                            theme.setOrdering(Integer.parseInt(object.getString("ordering")));
                                        }

                                        themeList.add(theme);
                                    }

                                    Realm realm = RealmManager.getInstance();
                                    realm.beginTransaction();
                                    for (int i = 0; i < oldThemes.size(); i++) {
                                        Theme theme = oldThemes.get(i);
                                        if (theme.isValid())
                                            theme.removeFromRealm();
                                    }
                                    realm.commitTransaction();
                                    RealmManager.writeArrayToRealm(themeList);
                                }
                            } catch (JSONException e) {
                                // This catch handles JSON errors and, unlike the article calls,
                                // returns the generic error without logging.
                                return R.string.random_error;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer error) {
                            if (error != null)
                                callback.onFailure(context.getResources().getString(error));
                            else
                                callback.onSuccess("");
                        }
                    }.execute();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });
    }

    /**
     * Posts a rating for an article. It answers with the localized rated text when data.result is
     * true, and with not_rated otherwise. The rate is sent as given, and no range is checked here.
     */
    public static void rateArticle(int idArticle, int rate, final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();
        String task = "webservices.noter_article";
        RequestParams paramsPost = getRequestParams(context, currentUser, task);

        paramsPost.put("id_article", idArticle);
        paramsPost.put("id_utilisateur", currentUser.getId());
        paramsPost.put("note", rate);

        getClient().post(getPostRequestUrl(context, currentUser, task), paramsPost, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    try {
                        JSONObject json = new JSONObject(jsonString);
                        // data is read before the status is checked, so a reply without it ends in
                        // the generic error even when its status is not success.
                        JSONObject data = json.getJSONObject("data");

                        if (!checkParamString(json, "status", "success"))
                            callback.onFailure(context.getResources().getString(R.string.wrong_info));
                        else {
                            // A success status alone is not enough; the server must also confirm
                            // with result true.
                            if (checkParamBool(data, "result", true))
                                callback.onSuccess(context.getResources().getString(R.string.rated));
                            else
                                callback.onFailure(context.getResources().getString(R.string.not_rated));
                        }
                    } catch (JSONException e) {
                        callback.onFailure(context.getResources().getString(R.string.random_error));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });
    }

    /**
     * Fetches the organisation details, which arrive under French keys, stores them as one
     * Organisation and reports success with an empty string.
     */
    public static void getOrganisation(final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();
        RequestParams params = getRequestParams(context, currentUser, "webservices.getInfosCE");

        getClient().get(currentUser.getURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    new AsyncTask<Void, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Void... voids) {
                            try {
                                JSONObject json = new JSONObject(jsonString);

                                if (!checkParamString(json, "status", "success"))
                                    return R.string.wrong_info;
                                else {
                                    JSONObject object = json.getJSONObject("data");

                                    Organisation organisation = new Organisation();

                                    // The fixed id -1 keeps this record apart from the one
                                    // getSelteVan stores under id -2, although both use the same
                                    // model.
                                    organisation.setId(-1);
                                    if (object.has("nom") && !object.isNull("nom"))
                                        organisation.setName(object.getString("nom"));
                                    if (object.has("numero_telephone") && !object.isNull("numero_telephone"))
                                        organisation.setPhoneNumber(object.getString("numero_telephone"));
                                    if (object.has("numero_fax") && !object.isNull("numero_fax"))
                                        organisation.setFaxNumber(object.getString("numero_fax"));
                                    if (object.has("adresse_ligne_1") && !object.isNull("adresse_ligne_1"))
                                        organisation.setFirstAddress(object.getString("adresse_ligne_1"));
                                    if (object.has("adresse_ligne_2") && !object.isNull("adresse_ligne_2"))
                                        organisation.setSecondAddress(object.getString("adresse_ligne_2"));
                                    if (object.has("adresse_ligne_3") && !object.isNull("adresse_ligne_3"))
                                        organisation.setThirdAddress(object.getString("adresse_ligne_3"));
                                    if (object.has("ville") && !object.isNull("ville"))
                                        organisation.setCity(object.getString("ville"));
                                    if (object.has("code_postal") && !object.isNull("code_postal"))
                                        organisation.setZipCode(object.getString("code_postal"));
                                    if (object.has("siteweb_public") && !object.isNull("siteweb_public"))
                                        organisation.setWebSite(object.getString("siteweb_public"));
                                    // Only fields present and non-null in the reply are set before
                                    // the write.
                                    RealmManager.writeObjectToRealm(organisation);
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer error) {
                            if (error != null)
                                callback.onFailure(context.getResources().getString(error));
                            else
                                callback.onSuccess("");
                        }
                    }.execute();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });
    }

    /**
     * Follows the same flow as getOrganisation but reads English keys and stores the record under
     * id -2. The reply has a single address, which goes into the first address line, so the second
     * and third lines stay unset.
     */
    public static void getSelteVan(final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();
        RequestParams params = getRequestParams(context, currentUser, "webservices.getInfosSelteVan");

        getClient().get(currentUser.getURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    new AsyncTask<Void, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Void... voids) {
                            try {
                                JSONObject json = new JSONObject(jsonString);

                                if (!checkParamString(json, "status", "success"))
                                    return R.string.wrong_info;
                                else {
                                    JSONObject object = json.getJSONObject("data");

                                    Organisation organisation = new Organisation();

                                    organisation.setId(-2);
                                    if (object.has("name") && !object.isNull("name"))
                                        organisation.setName(object.getString("name"));
                                    if (object.has("phone_number") && !object.isNull("phone_number"))
                                        organisation.setPhoneNumber(object.getString("phone_number"));
                                    if (object.has("fax_number") && !object.isNull("fax_number"))
                                        organisation.setFaxNumber(object.getString("fax_number"));
                                    if (object.has("address") && !object.isNull("address"))
                                        organisation.setFirstAddress(object.getString("address"));
                                    if (object.has("city") && !object.isNull("city"))
                                        organisation.setCity(object.getString("city"));
                                    if (object.has("zipcode") && !object.isNull("zipcode"))
                                        organisation.setZipCode(object.getString("zipcode"));
                                    if (object.has("website_url") && !object.isNull("website_url"))
                                        organisation.setWebSite(object.getString("website_url"));
                                    RealmManager.writeObjectToRealm(organisation);
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer error) {
                            if (error != null)
                                callback.onFailure(context.getResources().getString(error));
                            else
                                callback.onSuccess("");
                        }
                    }.execute();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });
    }

    /**
     * Tells the server that the current user is logging out. Nothing in storage changes here; the
     * callback only learns whether the server confirmed with data.result true.
     */
    public static void notifyLogOut(final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();
        RequestParams params = getRequestParams(context, currentUser, "webservices.logout");

        params.put("id_utilisateur", currentUser.getId());
        getClient().get(currentUser.getURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    new AsyncTask<Void, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Void... voids) {
                            try {
                                JSONObject json = new JSONObject(jsonString);

                                // data is required even when the status fails, so a reply without
                                // it ends in the generic error.
                                JSONObject data = json.getJSONObject("data");
                                // A status other than success gives wrong_info. A success without
                                // result true gives the generic error. Only when both pass is the
                                // logout logged and success reported.
                                if (!checkParamString(json, "status", "success"))
                                    return R.string.wrong_info;
                                else if (!checkParamBool(data, "result", true))
                                    return R.string.random_error;
                                else
                                    Log.d(TAG, "Log out");
                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer error) {
                            if (error != null)
                                callback.onFailure(context.getResources().getString(error));
                            else
                                callback.onSuccess("");
                        }
                    }.execute();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });
    }

    /**
     * Fetches display settings: the main colour as text and a background image, which is
     * downloaded and kept as PNG bytes. Both go into one InfoUI written through RealmManager, and
     * success is reported with an empty string.
     */
    public static void getInfoUI(final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();
        RequestParams params = getRequestParams(context, currentUser, "webservices.get_infos_UI");

        getClient().get(currentUser.getURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    new AsyncTask<Void, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Void... voids) {
                            try {
                                JSONObject json = new JSONObject(jsonString);

                                if (!checkParamString(json, "status", "success"))
                                    return R.string.wrong_info;
                                else {
                                    JSONObject object = json.getJSONObject("data");

                                    InfoUI info = new InfoUI();

                                    if (object.has("couleur_dominante") && !object.isNull("couleur_dominante"))
                                        info.setColor(object.getString("couleur_dominante"));
                                    if (object.has("image_fond") && !object.isNull("image_fond")) {
                                        // Picasso's get() loads synchronously, which is why it
                                        // sits in doInBackground. A download failure throws
                                        // IOException and discards the whole result, colour
                                        // included.
                                        Bitmap thumb = Picasso.with(context).load(object.getString("image_fond")).get();
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                        // PNG is lossless, so the quality argument of 100 has no
                                        // effect on the output.
                                        thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                        // The image is stored as bytes rather than as its URL, so
                                        // it is available without another download.
                                        info.setThumbBytes(stream.toByteArray());
                                    }
                                    RealmManager.writeObjectToRealm(info);
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            } catch (IOException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer error) {
                            if (error != null)
                                callback.onFailure(context.getResources().getString(error));
                            else
                                callback.onSuccess("");
                        }
                    }.execute();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });
    }

    /**
     * Fetches every contact and syncs them with storage as getThemeList does. Stored contacts
     * absent from the reply are deleted, and then every parsed contact is written. Each contact
     * field is set only when its key is present and not null.
     */
    public static void getContactList(final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();
        RequestParams params = getRequestParams(context, currentUser, "webservices.get_list_contacts");

        getClient().get(currentUser.getURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    new AsyncTask<Void, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Void... voids) {
                            try {
                                List<Contact> oldContacts = RealmManager.getContactList();

                                JSONObject json = new JSONObject(jsonString);

                                if (!checkParamString(json, "status", "success"))
                                    return R.string.wrong_info;
                                else {
                                    JSONObject data = json.getJSONObject("data");
                                    JSONArray array = data.getJSONArray("result");
                                    List<RealmObject> contactList = new ArrayList<RealmObject>();

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);

                                        Contact contact = new Contact();

                                        // Matching by id_contact strikes a stored contact off the
                                        // stale list; an entry without an id matches nothing but
                                        // is still written.
                                        if (object.has("id_contact") && !object.isNull("id_contact")) {
                                            contact.setId(object.getInt("id_contact"));

                                            for (int j = 0; j < oldContacts.size(); j++) {
                                                if (oldContacts.get(j).getId() == contact.getId()) {
                                                    oldContacts.remove(j);
                                                    break;
                                                }
                                            }
                                        }
                                        if (object.has("nom") && !object.isNull("nom")) {
                                            contact.setLastName(object.getString("nom"));
                                        }
                                        if (object.has("prenom") && !object.isNull("prenom")) {
                                            contact.setFirstName(object.getString("prenom"));
                                        }
                                        if (object.has("icon") && !object.isNull("icon")) {
                                            contact.setIcon(object.getString("icon"));
                                        }
                                        if (object.has("localisation") && !object.isNull("localisation")) {
                                            contact.setLocalisation(object.getString("localisation"));
                                        }
                                        if (object.has("telephone_fixe") && !object.isNull("telephone_fixe")) {
                                            contact.setFixedPhone(object.getString("telephone_fixe"));
                                        }
                                        if (object.has("telephone_port") && !object.isNull("telephone_port")) {
                                            contact.setCellPhone(object.getString("telephone_port"));
                                        }
                                        if (object.has("email") && !object.isNull("email")) {
                                            contact.setMail(object.getString("email"));
                                        }
                                        contactList.add(contact);
                                    }
                                    // The deletion runs in its own committed transaction before
                                    // the batch write.
                                    Realm realm = RealmManager.getInstance();
                                    realm.beginTransaction();
                                    for (int i = 0; i < oldContacts.size(); i++) {
                                        Contact contact = oldContacts.get(i);
                                        if (contact.isValid())
                                            contact.removeFromRealm();
                                    }
                                    realm.commitTransaction();
                                    RealmManager.writeArrayToRealm(contactList);
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer error) {
                            if (error != null)
                                callback.onFailure(context.getResources().getString(error));
                            else
                                callback.onSuccess("");
                        }
                    }.execute();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });
    }

    /**
     * Registers a new account on the server picked from the user's identifier. The caller fills
     * email, first name and last name, and the password is sent as the value
     * SharedPreferencesManager.md5 returns for it. On success the same User object gets the id,
     * the url and the UUID and is passed to the callback.
     */
    public static void subscribe(final User user, final String password, final Context context, final Callback callback) {
        // Sets the URL and server type, which the POST URL and onFailure both need.
        checkIdCe(user);

        RequestParams params = getRequestParams(context, user, "webservices.subscribe");

        params.put("email", user.getEmail());
        // Unlike checkUser, which sends the password as typed, this sends the md5 helper's output.
        params.put("password", SharedPreferencesManager.md5(password));
        params.put("nom", user.getLastName());
        params.put("prenom", user.getFirstName());
        getClient().post(getPostRequestUrl(context, user, "webservices.subscribe"), params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    try {
                        JSONObject json = new JSONObject(jsonString);

                        if (!checkParamString(json, "status", "success"))
                            callback.onFailure(context.getResources().getString(R.string.wrong_info));
                        else {

                            JSONObject data = json.getJSONObject("data");
                            // Here a false password flag is reported as an email already in use, a
                            // different meaning from checkUser. A missing flag counts as false
                            // too.
                            if (!checkParamBool(data, "password", true))
                                callback.onFailure(context.getResources().getString(R.string.email_used));
                            else if (!checkParamBool(data, "blacklisted", false))
                                callback.onFailure(context.getResources().getString(R.string.blacklisted));
                            else if (!checkParamBool(data, "validate", true))
                                callback.onFailure(context.getResources().getString(R.string.not_validated));
                            else {
                                // Name and email are not read back, so the values the caller
                                // supplied stay on the User.
                                if (data.has("id_utilisateur"))
                                    user.setId(data.getInt("id_utilisateur"));
                                if (data.has("url"))
                                    user.setURL(data.getString("url"));
                                user.setUUID(SharedPreferencesManager.getRegistrationId(context));
                                callback.onSuccess(user);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.random_error));
                    }
                }
            }

            // Overrides the handler's failure method even without the annotation, because the
            // signature matches.
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (user.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });
    }

    /**
     * Returns true only when parameter exists and its value as text equals value exactly. A
     * missing key, a different value or a read error all give false, and callers treat any of them
     * as failure.
     */
    private static boolean checkParamString(JSONObject json, String parameter, String value) {
        boolean result = false;

        try {
            if (json.has(parameter) && json.getString(parameter).equals(value))
                result = true;
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Returns true only when parameter exists, reads as a boolean and equals value; every other
     * case gives false. So checkParamBool(data, "blacklisted", false) fails when blacklisted is
     * missing, not only when it is true.
     */
    private static boolean checkParamBool(JSONObject json, String parameter, boolean value) {
        boolean result = false;

        try {
            if (json.has(parameter) && json.getBoolean(parameter) == value)
                result = true;
        } catch (JSONException e) {
        }
        return result;
    }

    // Resolves the user's server type and base URL from the entered identifier
    private static void checkIdCe(User user) {
        // Both patterns must match the whole identifier: the letters EN or DE in any letter case,
        // followed by exactly eight digits. en12345678 gets SAASPROD and De12345678 gets SAASDEMO,
        // while EN1234567, with seven digits, matches neither and is then tried as a web address.
        Pattern firstRegex = Pattern.compile("((EN|en|En|eN)[0-9]{8})");
        Pattern secondRegex = Pattern.compile("((DE|de|De|dE)[0-9]{8})");
        // If none of the three forms matches, the type and URL are left untouched, and later
        // requests use whatever the User already held.
        String idCe = user.getIdCe();

        // Because of the else-if order, a string that matches either code pattern is never treated
        // as a web address.
        if  (firstRegex.matcher(idCe).matches()){
            user.setIdType(User.IdCeType.SAASPROD.ordinal());
            // The fixed base already carries a query string, which getPostRequestUrl relies on
            // when it appends with '&'.
            user.setURL("https://www.newsportal.example/index.php?option=com_eazynewsfr");
        }
        else if (secondRegex.matcher(idCe).matches()) {
            user.setIdType(User.IdCeType.SAASDEMO.ordinal());
            user.setURL("http://demo.newsportal.example/index.php?option=com_eazynewsfr");
        }
        else if (Patterns.WEB_URL.matcher(idCe).matches()) {
            // Any identifier that looks like a web address selects the dedicated type, whose base
            // URL is built from the identifier itself.
            user.setIdType(User.IdCeType.DEDIE.ordinal());

            if (!idCe.contains("://"))
                user.setIdCe("http://" + idCe);
            // The fixed index path is appended directly to the identifier as stored after the
            // prefix step.
            user.setURL(user.getIdCe() + "/index.php?option=com_eazynews");
        }
    }
    /**
     * Reports whether an active network exists and is connected or connecting. With no active
     * network getActiveNetworkInfo returns null and the answer is false. Whether the server is
     * reachable is not tested.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Fetches the folder list, optionally narrowed by tags, and hands the parsed Folder objects
     * straight to the callback without storing them. An empty filter array sends no tags field at
     * all.
     */
    public static void getFolderList(String[] filter, final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();

        RequestParams params = getRequestParams(context, currentUser, "webservices.getDossierList");

        // filter must not be null, since its length is read before anything is sent.
        if (filter.length != 0)
            params.put("tags", filter);

        getClient().get(currentUser.getURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    new AsyncTask<Void, Void, Integer>() {
                        // Set in doInBackground and read in onPostExecute. It stays null when the
                        // status check fails, but that path returns an error, so the success
                        // callback never receives null.
                        List<Folder> folderList;

                        @Override
                        protected Integer doInBackground(Void... voids) {
                            try {
                                JSONObject json = new JSONObject(jsonString);

                                if (!checkParamString(json, "status", "success"))
                                    return R.string.wrong_info;
                                else {
                                    folderList = new ArrayList<Folder>();
                                    JSONObject data = json.getJSONObject("data");
                                    JSONArray array = data.getJSONArray("result");

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);

                                        Folder folder = new Folder();

                                        // Folders use the plain key id, not the prefixed id names
                                        // of the article calls.
                                        if (object.has("id") && !object.isNull("id")) {
                                            folder.setId(object.getInt("id"));
                                        }
                                        if (object.has("titre") && !object.isNull("titre")) {
                                            folder.setTitle(object.getString("titre"));
                                        }
                                        if (object.has("description") && !object.isNull("description")) {
                                            folder.setDescription(object.getString("description"));
                                        }
                                        // The created date is reformatted like the article dates;
                                        // a folder without it gets no date and no placeholder.
                                        if (object.has("created") && !object.isNull("created")) {
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            Date date = sdf.parse(object.getString("created"));
                                            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

                                            folder.setDate(df.format(date));
                                        }
                                        // Tags are copied into a plain list of strings in reply
                                        // order. Absent or null tags leave the folder's tags
                                        // unset.
                                        if (object.has("tags") && !object.isNull("tags")) {
                                            ArrayList<String> list = new ArrayList<String>();
                                            JSONArray tags = object.getJSONArray("tags");

                                            for (int j = 0; j < tags.length(); j++) {
                                                list.add(tags.getString(j));
                                            }
                                            folder.setTags(list);
                                        }
                                        folderList.add(folder);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            } catch (ParseException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer error) {
                            if (error != null)
                                callback.onFailure(context.getResources().getString(error));
                            else {
                                // Unlike the calls that store their results, this success value is
                                // the parsed list itself.
                                callback.onSuccess(folderList);
                            }
                        }
                    }.execute();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });

    }

    /**
     * Fetches the available tags as Filter objects, each holding only a title, and returns them to
     * the callback without storing them. An entry whose titre is missing is still added, with no
     * title.
     */
    public static void getFilterList(final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();

        RequestParams params = getRequestParams(context, currentUser, "webservices.getTagList");

        getClient().get(currentUser.getURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    new AsyncTask<Void, Void, Integer>() {
                        // Filled only on the success path of doInBackground and handed to the
                        // callback in onPostExecute.
                        List<Filter> filterList;

                        @Override
                        protected Integer doInBackground(Void... voids) {
                            try {
                                JSONObject json = new JSONObject(jsonString);

                                if (!checkParamString(json, "status", "success"))
                                    return R.string.wrong_info;
                                else {
                                    JSONObject data = json.getJSONObject("data");
                                    JSONArray array = data.getJSONArray("result");

                                    filterList = new ArrayList<Filter>();

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);

                                        Filter filter = new Filter();

                                        if (object.has("titre") && !object.isNull("titre")) {
                                            filter.setTitle(object.getString("titre"));
                                        }
                                        filterList.add(filter);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer error) {
                            if (error != null)
                                callback.onFailure(context.getResources().getString(error));
                            else {
                                callback.onSuccess(filterList);
                            }
                        }
                    }.execute();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });

    }

    /**
     * Fetches the documents of one folder and returns them to the callback without storing them.
     * fichier becomes the document link, and type is kept as text.
     */
    public static void getDocumentList(int idFolder, final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();

        RequestParams params = getRequestParams(context, currentUser, "webservices.getDocumentList");

        params.put("id_dossier", idFolder);

        getClient().get(currentUser.getURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    new AsyncTask<Void, Void, Integer>() {
                        // Filled in doInBackground and passed to the callback only when no error
                        // resource was returned.
                        List<Document> documentList;

                        @Override
                        protected Integer doInBackground(Void... voids) {
                            try {
                                JSONObject json = new JSONObject(jsonString);

                                if (!checkParamString(json, "status", "success"))
                                    return R.string.wrong_info;
                                else {
                                    JSONObject data = json.getJSONObject("data");
                                    JSONArray array = data.getJSONArray("result");

                                    documentList = new ArrayList<Document>();

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);

                                        Document document = new Document();

                                        // An entry without id keeps whatever default id the
                                        // Document model has.
                                        if (object.has("id") && !object.isNull("id")) {
                                            document.setId(object.getInt("id"));
                                        }
                                        if (object.has("titre") && !object.isNull("titre")) {
                                            document.setTitle(object.getString("titre"));
                                        }
                                        if (object.has("fichier") && !object.isNull("fichier")) {
                                            document.setLink(object.getString("fichier"));
                                        }
                                        if (object.has("type") && !object.isNull("type")) {
                                            document.setType(object.getString("type"));
                                        }
                                        documentList.add(document);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer error) {
                            if (error != null)
                                callback.onFailure(context.getResources().getString(error));
                            else {
                                callback.onSuccess(documentList);
                            }
                        }
                    }.execute();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });

    }

    /**
     * Fetches the comments of one article and passes them to the callback in reply order. As with
     * the other dates here, created is reduced to a medium local date. The comments are not
     * stored.
     */
    public static void getCommentList(int idArticle, final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();

        RequestParams params = getRequestParams(context, currentUser, "webservices.getCommentaireList");

        params.put("id_article", idArticle);

        getClient().get(currentUser.getURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    new AsyncTask<Void, Void, Integer>() {
                        // Holds the parsed comments between the background step and onPostExecute.
                        List<Comment> commentList;

                        @Override
                        protected Integer doInBackground(Void... voids) {
                            try {
                                JSONObject json = new JSONObject(jsonString);

                                if (!checkParamString(json, "status", "success"))
                                    return R.string.wrong_info;
                                else {
                                    JSONObject data = json.getJSONObject("data");
                                    JSONArray array = data.getJSONArray("result");

                                    commentList = new ArrayList<Comment>();

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);

                                        Comment comment = new Comment();

                                        // id and id_utilisateur are read as ints, so a non-numeric
                                        // value throws and ends the whole fetch with the generic
                                        // error.
                                        if (object.has("id") && !object.isNull("id")) {
                                            comment.setId(object.getInt("id"));
                                        }
                                        if (object.has("id_utilisateur") && !object.isNull("id_utilisateur")) {
                                            comment.setIdUser(object.getInt("id_utilisateur"));
                                        }
                                        if (object.has("nom_utilisateur") && !object.isNull("nom_utilisateur")) {
                                            comment.setUsername(object.getString("nom_utilisateur"));
                                        }
                                        if (object.has("content") && !object.isNull("content")) {
                                            comment.setContent(object.getString("content"));
                                        }
                                        if (object.has("created") && !object.isNull("created")) {
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            Date date = sdf.parse(object.getString("created"));
                                            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

                                            comment.setDate(df.format(date));
                                        }
                                        commentList.add(comment);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            } catch (ParseException e) {
                                Log.d(TAG, e.getMessage());
                                return R.string.random_error;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer error) {
                            if (error != null)
                                callback.onFailure(context.getResources().getString(error));
                            else {
                                callback.onSuccess(commentList);
                            }
                        }
                    }.execute();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });

    }

    /**
     * Posts a new comment as the current user. It answers with the commented text when data.result
     * is true, and with not_commented otherwise.
     */
    public static void createComment(int idArticle, String content, final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();
        String task = "webservices.createCommentaire";
        RequestParams paramsPost = getRequestParams(context, currentUser, task);

        paramsPost.put("id_article", idArticle);
        paramsPost.put("id_utilisateur", currentUser.getId());
        paramsPost.put("content", content);

        getClient().post(getPostRequestUrl(context, currentUser, task), paramsPost, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    try {
                        JSONObject json = new JSONObject(jsonString);
                        // data is read before the status, so a reply without it ends in the
                        // generic error.
                        JSONObject data = json.getJSONObject("data");

                        if (!checkParamString(json, "status", "success"))
                            callback.onFailure(context.getResources().getString(R.string.wrong_info));
                        else if (checkParamBool(data, "result", true))
                            callback.onSuccess(context.getResources().getString(R.string.commented));
                        else {
                            callback.onFailure(context.getResources().getString(R.string.not_commented));
                        }
                    } catch (JSONException e) {
                        callback.onFailure(context.getResources().getString(R.string.random_error));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });
    }

    /**
     * Edits an existing comment by its id, sending the current user's id as well. The answer
     * follows the same status-then-result rule as createComment, with comment_updated or
     * comment_not_updated.
     */
    public static void updateComment(int idComment, String content, final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();
        String task = "webservices.updateCommentaire";
        RequestParams paramsPost = getRequestParams(context, currentUser, task);

        paramsPost.put("id_commentaire", idComment);
        paramsPost.put("id_utilisateur", currentUser.getId());
        paramsPost.put("content", content);

        getClient().post(getPostRequestUrl(context, currentUser, task), paramsPost, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    try {
                        JSONObject json = new JSONObject(jsonString);
                        JSONObject data = json.getJSONObject("data");

                        if (!checkParamString(json, "status", "success"))
                            callback.onFailure(context.getResources().getString(R.string.wrong_info));
                        else if (checkParamBool(data, "result", true))
                            callback.onSuccess(context.getResources().getString(R.string.comment_updated));
                        else {
                            callback.onFailure(context.getResources().getString(R.string.comment_not_updated));
                        }
                    } catch (JSONException e) {
                        callback.onFailure(context.getResources().getString(R.string.random_error));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });
    }

    /**
     * Deletes a comment by its id, with the current user's id attached. The success and failure
     * texts are comment_deleted and comment_not_deleted, chosen by data.result.
     */
    public static void deleteComment(int idComment, final Context context, final Callback callback) {
        final User currentUser = RealmManager.getUser();
        String task = "webservices.deleteCommentaire";
        RequestParams paramsPost = getRequestParams(context, currentUser, task);

        paramsPost.put("id_commentaire", idComment);
        paramsPost.put("id_utilisateur", currentUser.getId());

        getClient().post(getPostRequestUrl(context, currentUser, task), paramsPost, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response == null)
                    callback.onFailure(context.getResources().getString(R.string.no_json));
                else {
                    final String jsonString = new String(response);

                    try {
                        JSONObject json = new JSONObject(jsonString);
                        JSONObject data = json.getJSONObject("data");

                        if (!checkParamString(json, "status", "success"))
                            callback.onFailure(context.getResources().getString(R.string.wrong_info));
                        else if (checkParamBool(data, "result", true))
                            callback.onSuccess(context.getResources().getString(R.string.comment_deleted));
                        else {
                            callback.onFailure(context.getResources().getString(R.string.comment_not_deleted));
                        }
                    } catch (JSONException e) {
                        callback.onFailure(context.getResources().getString(R.string.random_error));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (currentUser.getIdType() != User.IdCeType.DEDIE.ordinal())
                    callback.onFailure(context.getResources().getString(R.string.server_down));
                else
                    callback.onFailure(context.getResources().getString(R.string.bad_url_server_down));
            }
        });
    }
}
