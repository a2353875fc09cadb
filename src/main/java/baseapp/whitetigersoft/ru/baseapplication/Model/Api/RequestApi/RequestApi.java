/*
 * Wraps the request-related server endpoints behind callback methods. Each public method fills a
 * RequestParams with its arguments and hands it to the inherited sendRequest, along with a request
 * type, a relative path and an anonymous BaseApiListener. That listener turns the JSONObject reply
 * into a call on the caller's RequestApiListener. List reads pass the "requests" array to
 * JsonParserAsync and report through onRequestListLoaded, single-request reads parse "request"
 * with JsonParser and report through onRequestLoaded, and action calls report a plain onSuccess.
 * Transport errors and replies of the wrong shape both end in the listener's onFailure with a
 * text. RequestApi declares no fields, so calls share only what PrivateApi holds.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestApi;

import android.content.Context;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.BaseApi.PrivateApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestParams;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Request;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParser;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParserAsync;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the request endpoints. Each method builds its parameters, sends them through
 * sendRequest, and reports the outcome to the given RequestApiListener. Mutating calls use POST
 * and list or detail reads use GET.
 */
public class RequestApi extends PrivateApi {

    /**
     * The context is only forwarded to PrivateApi; nothing is stored here.
     */
    public RequestApi(Context context) {
        super(context);
    }

    /**
     * Reads the client's own requests from the position given by offset, which is sent unchanged
     * as the "offset" parameter; the parsed array is delivered whole to onRequestListLoaded.
     */
    public void loadMyRequestList(int offset, final RequestApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        sendRequest(REQUEST_TYPE_GET,
                "project/request/client-list",
                params, new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The base listener's handling of the reply runs first, before any
                        // parsing.
                        super.onSuccess(response);
                        // JsonParserAsync builds Request objects from the JSON array and hands
                        // back an untyped List, so the cast in done is unchecked and the
                        // annotation silences that warning.
                        @SuppressWarnings("unchecked")
                        JsonParserAsync async = new JsonParserAsync(Request.class, new JsonParserAsync.JsonAsyncParserListener() {
                            @Override
                            public void done(List<?> result) {
                                // The caller receives the list only here, once the parser calls
                                // done, not directly from onSuccess.
                                listener.onRequestListLoaded((List<Request>) result);
                            }

                            // Progress reports from the parser are ignored.
                            @Override
                            public void updateProgress(Integer percent) {

                            }
                        });

                        // getJSONArray throws when "requests" is absent or is not an array; the
                        // parser is then never started, and the caller gets onFailure with the
                        // exception text instead of a list.
                        try {
                            // parse list<Request>
                            async.execute(response.getJSONArray("requests"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(e.toString());
                        }
                    }

                    // Errors reported by sendRequest are passed to the caller unchanged.
                    @Override
                    public void onFailure(String errorText) {
                        listener.onFailure(errorText);
                    }
                });
    }

    /**
     * Uses the same client-list endpoint as loadMyRequestList but sends "limit" and no "offset";
     * parsing and callbacks are identical, and results still arrive through onRequestListLoaded.
     */
    public void refreshMyRequestList(int limit, final RequestApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("limit", limit);
        sendRequest(REQUEST_TYPE_GET,
                "project/request/client-list",
                params, new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Same order as the other handlers: base handling first, then parsing of
                        // "requests".
                        super.onSuccess(response);
                        @SuppressWarnings("unchecked")
                        JsonParserAsync async = new JsonParserAsync(Request.class, new JsonParserAsync.JsonAsyncParserListener() {
                            @Override
                            public void done(List<?> result) {
                                listener.onRequestListLoaded((List<Request>) result);
                            }

                            @Override
                            public void updateProgress(Integer percent) {

                            }
                        });

                        // A missing or non-array "requests" key becomes onFailure with the
                        // exception text, and no list callback follows.
                        try {
                            // parse list<Request>
                            async.execute(response.getJSONArray("requests"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorText) {
                        listener.onFailure(errorText);
                    }
                });
    }

    /**
     * Same flow as loadMyRequestList, but reads the specialist-list endpoint, again paged by the
     * offset parameter.
     */
    public void loadSpecialistRequestList(int offset, final RequestApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        sendRequest(REQUEST_TYPE_GET,
                "project/request/specialist-list",
                params, new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        @SuppressWarnings("unchecked")
                        JsonParserAsync async = new JsonParserAsync(Request.class, new JsonParserAsync.JsonAsyncParserListener() {
                            @Override
                            public void done(List<?> result) {
                                listener.onRequestListLoaded((List<Request>) result);
                            }

                            @Override
                            public void updateProgress(Integer percent) {

                            }
                        });

                        // As in the other list reads, a reply without a "requests" array is
                        // reported as a failure.
                        try {
                            // parse list<Request>
                            async.execute(response.getJSONArray("requests"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorText) {
                        listener.onFailure(errorText);
                    }
                });
    }

    /**
     * Same flow again, against the specialist-available-list endpoint; only the path differs from
     * loadSpecialistRequestList.
     */
    public void loadAvailableRequestList(int offset, final RequestApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        sendRequest(REQUEST_TYPE_GET,
                "project/request/specialist-available-list",
                params, new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        @SuppressWarnings("unchecked")
                        JsonParserAsync async = new JsonParserAsync(Request.class, new JsonParserAsync.JsonAsyncParserListener() {
                            @Override
                            public void done(List<?> result) {
                                listener.onRequestListLoaded((List<Request>) result);
                            }

                            @Override
                            public void updateProgress(Integer percent) {

                            }
                        });

                        // A reply without a "requests" array ends in onFailure and never reaches
                        // the parser.
                        try {
                            // parse list<Request>
                            async.execute(response.getJSONArray("requests"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorText) {
                        listener.onFailure(errorText);
                    }
                });
    }

    /**
     * Fetches one request by id; unlike the list reads, it parses in place and calls
     * onRequestLoaded from within onSuccess.
     */
    public void loadRequestDetails(int requestId, final RequestApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);

        sendRequest(REQUEST_TYPE_GET,
                "project/request/details",
                params, new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            // getJSONObject throws when "request" is missing or is not an object,
                            // which is reported as onFailure rather than passing a null request
                            // on.
                            Request request = JsonParser.parseEntityFromJson(response.getJSONObject("request"), Request.class);

                            listener.onRequestLoaded(request);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorText) {
                        listener.onFailure(errorText);
                    }
                });
    }

    /**
     * Sends the comment together with the request id as a respond action; success is judged only
     * by the reply's "success" flag.
     */
    public void respondRequest(int requestId, String comment, final RequestApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);
        params.put("comment", comment);
        sendRequest(REQUEST_TYPE_POST,
                "project/specialist/request-respond",
                params, new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            // getBoolean yields true or false, or throws if the key is absent or
                            // not boolean. For example, {"success":false} gives
                            // onFailure("trouble"), while {} reaches the catch and gives onFailure
                            // with the exception text.
                            if (response.getBoolean("success")) {
                                listener.onSuccess();
                            } else {
                                listener.onFailure("trouble");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorText) {
                        listener.onFailure(errorText);
                    }
                });
    }

    /**
     * Posts the chosen specialist id for a request; the reply is checked the same way as in
     * respondRequest.
     */
    public void selectSpecialistForRequest(int requestId, int specialistId, final RequestApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);
        params.put("specialistId", specialistId);
        sendRequest(REQUEST_TYPE_POST,
                "project/request/select",
                params, new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            // Only a true "success" value gives onSuccess; false or a missing key
                            // both end in onFailure.
                            if (response.getBoolean("success")) {
                                listener.onSuccess();
                            } else {
                                listener.onFailure("trouble");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorText) {
                        listener.onFailure(errorText);
                    }
                });
    }

    /**
     * Posts only the request id to the request-begin action, with the same "success" check as the
     * other actions.
     */
    public void begindRequest(int requestId, final RequestApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);
        sendRequest(REQUEST_TYPE_POST,
                "project/specialist/request-begin",
                params, new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            // A missing "success" key ends in the catch block, so onFailure
                            // carries the exception text.
                            if (response.getBoolean("success")) {
                                listener.onSuccess();
                            } else {
                                listener.onFailure("trouble");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorText) {
                        listener.onFailure(errorText);
                    }
                });
    }

    /**
     * Saves a review with an explicit reason code; success is judged by the "success" flag, unlike
     * the other overload below.
     */
    public void sendCommentRequest(int requestId, int value, String comment, int reviewType, int toUserId, int reason, final RequestApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);
        params.put("value", value);
        // When StringHelper.isEmpty reports the comment empty, the "comment" key is left out of
        // the parameters entirely rather than sent blank.
        if (!StringHelper.isEmpty(comment)) {
            params.put("comment", comment);
        }
        params.put("reviewType", reviewType);
        params.put("toUserId", toUserId);
        params.put("reason", reason);
        sendRequest(REQUEST_TYPE_POST,
                "common/review/save-review",
                params, new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            // Only a true "success" flag counts; a reply lacking it goes to the
                            // catch and then to onFailure.
                            if (response.getBoolean("success")) {
                                listener.onSuccess();
                            } else {
                                listener.onFailure("trouble");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorText) {
                        listener.onFailure(errorText);
                    }
                });
    }

    /**
     * Overload without a reason argument: it posts to the same save-review endpoint but always
     * sends "reason" as 0.
     */
    public void sendCommentRequest(int requestId, int value, String comment, int reviewType, int toUserId, final RequestApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);
        params.put("value", value);
        if (!StringHelper.isEmpty(comment)) {
            params.put("comment", comment);
        }
        params.put("reviewType", reviewType);
        // Fixed at 0 because this overload takes no reason from the caller.
        params.put("reason", 0);
        params.put("toUserId", toUserId);
        sendRequest(REQUEST_TYPE_POST,
                "common/review/save-review",
                params, new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        // Here success means the reply holds a "userReview" key, whatever its
                        // value. For example, {"userReview":{}} gives onSuccess, but
                        // {"success":true} alone gives onFailure("trouble"). has never throws, so
                        // no catch is needed.
                        if (response.has("userReview")) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure("trouble");
                        }
                    }

                    @Override
                    public void onFailure(String errorText) {
                        listener.onFailure(errorText);
                    }
                });
    }

    /**
     * Same save-review endpoint, but it sends no "value" parameter and takes its arguments in a
     * different order from sendCommentRequest, so callers must match positions carefully.
     */
    public void sendReview(String comment, int reviewType, int toUserId, int requestId, int reason, final RequestApiListener listener) {
        RequestParams params = new RequestParams();
        // comment is optional
        if (!StringHelper.isEmpty(comment)) {
            params.put("comment", comment);
        }
        params.put("reviewType", reviewType);
        params.put("toUserId", toUserId);
        params.put("requestId", requestId);
        params.put("reason", reason);
        sendRequest(REQUEST_TYPE_POST,
                "common/review/save-review",
                params, new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        // Succeeds on the presence of "userReview", the same rule as the second
                        // sendCommentRequest overload.
                        if (response.has("userReview")) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure("trouble");
                        }
                    }

                    @Override
                    public void onFailure(String errorText) {
                        listener.onFailure(errorText);
                    }
                });
    }

    /**
     * Posts the request id to the request-complete action; the outcome is read from the "success"
     * flag.
     */
    public void finishRequest(int requestId, final RequestApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);
        sendRequest(REQUEST_TYPE_POST,
                "project/specialist/request-complete",
                params, new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            // false gives onFailure("trouble"), and a missing flag gives onFailure
                            // with the exception text.
                            if (response.getBoolean("success")) {
                                listener.onSuccess();
                            } else {
                                listener.onFailure("trouble");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorText) {
                        listener.onFailure(errorText);
                    }
                });
    }

    /**
     * Posts the request id to the cancel action; the reply handling matches finishRequest.
     */
    public void cancelRequest(int requestId, final RequestApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);
        sendRequest(REQUEST_TYPE_POST,
                "project/request/cancel",
                params, new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            // Only a true "success" value reaches onSuccess.
                            if (response.getBoolean("success")) {
                                listener.onSuccess();
                            } else {
                                listener.onFailure("trouble");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorText) {
                        listener.onFailure(errorText);
                    }
                });
    }

    /**
     * Creates a request from the given title, service, description and coordinates; the created
     * request is parsed from the reply and returned through onRequestLoaded, not onSuccess.
     */
    public void publishRequest(String title, int serviceId, String description,
                               double latitude, double longitude, final RequestApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("serviceId", serviceId);
        params.put("title", title);
        // The description goes out under the key "requestDescription", not "description".
        params.put("requestDescription", description);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        sendRequest(REQUEST_TYPE_POST,
                "project/request/publicate",
                params, new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            // A reply without a "request" object throws here and is reported as
                            // onFailure with the exception text.
                            Request request = JsonParser.parseEntityFromJson(response.getJSONObject("request"), Request.class);
                            listener.onRequestLoaded(request);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String errorText) {
                        listener.onFailure(errorText);
                    }
                });
    }

}
