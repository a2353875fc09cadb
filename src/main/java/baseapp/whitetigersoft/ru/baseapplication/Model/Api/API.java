/*
 * Groups the app's server-call clients into one object so that callers reach every endpoint family
 * through a single entry point. The constructor builds each client eagerly from the same Context,
 * and each getter then hands back that same stored instance. UserSettingsApi sits in this package,
 * which is why it is the one client used without an import.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api;

import android.content.Context;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.AuthApi.AuthApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.CategoryApiListener.CategoryApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ChatApi.ChatApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.NewsApi.NewsApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.PaymentApi.PaymentApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi.ProfileApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestApi.RequestApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.SpecialistApi.SpecialistApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.TokenApi.TokenApi;

public class API {
    private AuthApi authApi;
    private ProfileApi profileApi;
    private NewsApi newsApi;
    private TokenApi tokenApi;
    private ChatApi chatApi;
    private CategoryApi categoryApi;
    private RequestApi requestApi;
    private SpecialistApi specialistApi;
    private PaymentApi paymentApi;
    private UserSettingsApi userSettingsApi;

    /**
     * Every client is created here and never reassigned, so each getter returns the same object
     * for the lifetime of this API instance.
     */
    public API(Context context) {
        this.authApi = new AuthApi(context);
        this.profileApi = new ProfileApi(context);
        this.newsApi = new NewsApi(context);
        this.tokenApi = new TokenApi(context);
        this.chatApi = new ChatApi(context);
        this.categoryApi = new CategoryApi(context);
        this.requestApi = new RequestApi(context);
        this.paymentApi = new PaymentApi(context);
        this.specialistApi = new SpecialistApi(context);
        this.userSettingsApi = new UserSettingsApi(context);
    }

    public AuthApi getAuthApi() {
        return authApi;
    }

    public ProfileApi getProfileApi() {
        return profileApi;
    }

    public NewsApi getNewsApi() {
        return newsApi;
    }

    public RequestApi getRequestApi() {
        return requestApi;
    }

    public TokenApi getTokenApi() {
        return tokenApi;
    }

    public ChatApi getChatApi() {
        return chatApi;
    }

    public CategoryApi getCategoryApi() {
        return categoryApi;
    }

    public SpecialistApi getSpecialistApi() {
        return specialistApi;
    }

    public PaymentApi getPaymentApi() {
        return paymentApi;
    }

    /**
     * Only the UserSettingsApi field exposed here has its code shown.
     */
    public UserSettingsApi getUserSettingsApi() {
        return userSettingsApi;
    }

}
