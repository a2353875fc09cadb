/*
 * Sends the profile-related requests of a user and a specialist: profile edits, phone change, geo
 * position, country lookup, photo upload and profile loading. Every method builds a RequestParams,
 * calls the inherited sendRequest with an endpoint path, and converts the JSON object in the reply
 * into a callback on the ProfileApiListener it was given. Entities are built with
 * JsonParser.parseEntityFromJson, except the country list, which goes through JsonParserAsync and
 * arrives later through its done callback. Transport failures pass their message to
 * onFailure(String); JSON errors pass the exception text the same way, apart from changePhone,
 * which uses the no-argument onFailure.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi;

import android.content.Context;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.BaseApi.PrivateApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestParams;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Country;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.CustomFile;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Specialist;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParser;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParserAsync;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileApi extends PrivateApi {


    public ProfileApi(Context context) {
        super(context);
    }

    public void saveProfile(String name, File image, final ProfileApiListener listener) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("name", name);
        // The image is optional: null sends only the name. If the file cannot be opened, the
        // exception is printed and the request is still sent.
        if(image != null) {
            try {
                requestParams.put("image", image);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        sendRequest(REQUEST_TYPE_POST, "common/user/change-profile", requestParams, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // A reply without "user" throws JSONException here, so the caller receives
                    // onFailure instead of onProfileSave.
                    User user = JsonParser.parseEntityFromJson(response.getJSONObject("user"), User.class);
                    listener.onProfileSave(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String string) {
                // The failure message is passed straight through; super.onFailure is not called
                // here.
                listener.onFailure(string);
            }
        });
    }


    public void saveSpecProfile(List<String> priceListUrls, List<Integer> serviceIds,
                                List<Integer> imageIds, final ProfileApiListener listener) {
        RequestParams requestParams = new RequestParams();
        // The three lists are passed whole; how they are encoded in the request is left to
        // RequestParams.
        requestParams.put("priceListUrl", priceListUrls);
        requestParams.put("serviceIds", serviceIds);
        requestParams.put("imageIds", imageIds);

        sendRequest(REQUEST_TYPE_POST, "project/specialist/change-profile", requestParams, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // A reply without "specialist" ends quietly: neither onProfileLoad nor
                    // onFailure is called.
                    if(response.has("specialist")){
                        Specialist specialist = JsonParser.parseEntityFromJson(response.getJSONObject("specialist"), Specialist.class);
                        // The save reply reuses onProfileLoad(Specialist), so one override handles
                        // both saving and loading a specialist profile.
                        listener.onProfileLoad(specialist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String string) {
                listener.onFailure(string);
            }
        });
    }


    public void sendGpsPosition(double latitude, double longitude, final ProfileApiListener listener) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("latitude", latitude);
        requestParams.put("longitude", longitude);

        sendRequest(REQUEST_TYPE_POST, "common/user-geo-position/save", requestParams, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // Success is judged only by the presence of "userGeoPosition"; its content is not
                // read.
                if (response.has("userGeoPosition")) {
                    listener.onSuccess();
                }else {
                    listener.onFailure("do not have geo position");
                }
            }

            @Override
            public void onFailure(String string) {
                listener.onFailure(string);
            }
        });
    }

    public void loadProfile(final ProfileApiListener listener) {
        // No parameters are needed; the empty RequestParams is still passed to sendRequest.
        RequestParams requestParams = new RequestParams();

        sendRequest(REQUEST_TYPE_GET, "common/user/profile", requestParams, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if(response.has("user")){
                        User user = JsonParser.parseEntityFromJson(response.getJSONObject("user"), User.class);
                        // "topic" is read after the user is parsed. If it is missing, getString
                        // throws, and the parsed user is dropped in favour of onFailure.
                        listener.onProfileLoad(user,response.getString("topic"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String string) {
                listener.onFailure(string);
            }
        });
    }

    public void loadSpecProfile(int userId, final ProfileApiListener listener) {
        RequestParams requestParams = new RequestParams();
        // Fetches another user's specialist profile by userId. loadMySpecProfile below follows the
        // same flow without a userId and on a different path, and both answer through
        // onProfileLoad(Specialist).
        requestParams.put("userId", userId);

        sendRequest(REQUEST_TYPE_GET, "project/specialist/another-profile", requestParams, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if(response.has("specialist")){
                        Specialist specialist = JsonParser.parseEntityFromJson(response.getJSONObject("specialist"), Specialist.class);
                        listener.onProfileLoad(specialist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String string) {
                listener.onFailure(string);
            }
        });
    }


    public void loadMySpecProfile(final ProfileApiListener listener) {
        RequestParams requestParams = new RequestParams();
        sendRequest(REQUEST_TYPE_GET, "project/specialist/profile", requestParams, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if(response.has("specialist")){
                        Specialist specialist = JsonParser.parseEntityFromJson(response.getJSONObject("specialist"), Specialist.class);
                        listener.onProfileLoad(specialist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String string) {
                listener.onFailure(string);
            }
        });
    }

    public void changePhone(String phone, String code, final ProfileApiListener listener) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", phone);
        requestParams.put("code", code);
        sendRequest(REQUEST_TYPE_POST, "common/user/change-phone", requestParams, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // The server's flag is forwarded as is, so false arrives through
                    // onPhoneChange, not onFailure. Only a missing or unreadable flag leads to
                    // onFailure.
                    boolean success = response.getBoolean("success");
                    listener.onPhoneChange(success);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This is the no-argument onFailure from BaseApiListener, so no message
                    // reaches the caller.
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure(String string) {
                listener.onFailure(string);
            }
        });
    }

    public void loadCountries(int offset, String name, final ProfileApiListener listener) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("offset", offset);
        // Both offset and name are sent on every call, so paging and the name value always travel
        // together.
        requestParams.put("name", name);
        sendRequest(REQUEST_TYPE_GET, "common/country/list", requestParams, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                JsonParserAsync jsonParserAsync = new JsonParserAsync(Country.class, new JsonParserAsync.JsonAsyncParserListener() {
                    @Override
                    public void updateProgress(Integer progress) {}
                    @Override
                    public void done(List<?> result) {
                        // The cast is unchecked and relies on JsonParserAsync having been built
                        // with Country.class.
                        listener.onCountriesLoad((ArrayList<Country>)result);
                    }
                });
                // The parser only starts after "countries" is found. Otherwise onFailure is called
                // and done never runs.
                try {
                    JSONArray jsonArray = response.getJSONArray("countries");
                    jsonParserAsync.execute(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String string) {
                listener.onFailure(string);
            }
        });
    }

    public void sendPhoto(File photoFile, final ProfileApiListener listener) {
        RequestParams requestParams = new RequestParams();
        // If photoFile cannot be opened, the exception is printed and the upload request is still
        // sent.
        try {
            requestParams.put("file", photoFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        sendRequest(REQUEST_TYPE_POST, "common/file/upload-file", requestParams, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // The upload reply is turned into a CustomFile. A reply without "file" calls
                    // no listener method.
                    if(response.has("file")) {
                        CustomFile file = JsonParser.parseEntityFromJson(response.getJSONObject("file"), CustomFile.class);
                        listener.onPhotoFileLoaded(file);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.toString());
                }

            }

            @Override
            public void onFailure(String string) {
                listener.onFailure(string);
            }
        });
    }
}
