/*
 * Exercises the app's API classes and data providers against mock HTTP answers, recording each
 * callback as a string tagged with whether it ran on the main thread, then comparing the recorded
 * sequence. Each test waits with waitFor until the expected number of entries has arrived before
 * asserting. answerOnce points api.url at a second MockWebServer with scripted answers, and
 * stopOdd shuts it down and restores the earlier url after the test. The paging tests subclass
 * providers to log every offset they request.
 */
package baseapp.whitetigersoft.ru.baseapplication;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.AuthApi.onAuthListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.BaseApi.BaseApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestParams;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.NewsApi.NewsApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi.ProfileApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.AppConfig;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Chat;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Message;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProviderListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.ChatListsDataProvider.ChatListDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.CountriesDataProvider.CountriesDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.NewsDataProvider.NewsDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.EventNewMessage;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.InvalidAccessTokenEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.News;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParser;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;

import static org.junit.Assert.assertEquals;

/** The BaseApi envelope rules and BaseDataProvider paging, through the app's own API classes. */
public class ApiRulesTest extends AppTestCase {

    /** What reached the listeners, in order; "main" marks a callback run on the main thread. */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Null unless answerOnce ran in this test, since each test gets a fresh instance; stopOdd uses
     * that to decide whether api.url needs restoring.
     */
    private MockWebServer odd;
    /**
     * The api.url value that was in place before answerOnce replaced it.
     */
    private String apiUrl;

    @After
    public void stopOdd() throws IOException {
        if (odd != null) {
            odd.shutdown();
            System.setProperty("api.url", apiUrl);
        }
    }

    /** Points the app at a second server that gives this one answer. */
    private void answerOnce(MockResponse response) throws IOException {
        odd = new MockWebServer();
        // Port 0 lets the system pick a free port on the loopback address; odd.url then reports
        // it.
        odd.start(InetAddress.getByName("127.0.0.1"), 0);
        odd.enqueue(response);
        // Saved before the swap so stopOdd can put it back.
        apiUrl = System.getProperty("api.url");
        // Calls made after this line are expected to reach odd, so answerOnce must run before the
        // call it answers; further answers are added with odd.enqueue.
        System.setProperty("api.url", odd.url("/api/").toString());
    }

    private void record(String what) {
        // Looper.myLooper is null on a thread without a looper, which records as off main.
        seen.add(what + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main"));
    }

    /**
     * Called only while the invalid-token test has registered this instance; the entry has no
     * thread tag, so only its place in the sequence is checked.
     */
    @Subscribe
    public void onInvalidAccessToken(InvalidAccessTokenEvent event) {
        seen.add("event " + event.getMessage());
    }

    /**
     * Shared by the config tests: records config true when an AppConfig arrives and failure plus
     * the message otherwise.
     */
    private final ProfileApiListener configListener = new ProfileApiListener() {
        @Override
        public void onAppConfigLoad(AppConfig appConfig) {
            record("config " + (appConfig != null));
        }

        @Override
        public void onFailure(String message) {
            record("failure " + message);
        }
    };

    @Test
    public void objectAndArrayDataReachTheListenerOnTheMainThread() throws Exception {
        // Sent before answerOnce, so it goes to the api.url already in place and only the thread
        // and a non-null config are checked.
        App.getInstance().getApi().getUserSettingsApi().loadAppConfig(configListener);
        waitFor(() -> seen.size() == 1);
        assertEquals("config true on main", seen.get(0));

        // Details arrive as an array here; the expected news Hello shows its one element reaches
        // onNewsDetailLoaded.
        answerOnce(new MockResponse().setBody("{\"meta\":{\"success\":true},\"data\":[{\"postId\":7,\"title\":\"Hello\"}]}"));
        App.getInstance().getApi().getNewsApi().loadNewsDetails(7, new NewsApiListener() {
            @Override
            public void onNewsDetailLoaded(News news) {
                record("news " + news.getTitle());
            }
        });
        waitFor(() -> seen.size() == 2);
        assertEquals("news Hello on main", seen.get(1));

        // An empty details array fails alone, with no news after it
        odd.enqueue(new MockResponse().setBody("{\"meta\":{\"success\":true},\"data\":[]}"));
        // Checking the whole tail after the third entry shows the empty array led to onError and
        // to no onNewsDetailLoaded call before the check ran.
        App.getInstance().getApi().getNewsApi().loadNewsDetails(7, new NewsApiListener() {
            @Override
            public void onError(String message) {
                record("failure");
            }

            @Override
            public void onNewsDetailLoaded(News news) {
                record("news " + news);
            }
        });
        waitFor(() -> seen.size() == 3);
        assertEquals("[failure on main]", seen.subList(2, seen.size()).toString());
    }

    @Test
    public void filePostSendsTheFileAsMultipart() throws Exception {
        signIn("+15550100001");
        RequestParams params = new RequestParams();
        // A File value sent with FILE_REQUEST_TYPE_POST is the multipart case under test; the temp
        // file is empty.
        params.put("file", File.createTempFile("photo", ".jpg"));
        App.getInstance().getApi().getProfileApi().sendRequest(BaseApi.FILE_REQUEST_TYPE_POST, "common/file/upload-file", params,
                new BaseApiListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The check passes when the server's response object has a file key.
                        record("uploaded " + response.has("file"));
                    }
                });
        waitFor(() -> seen.size() == 1);
        assertEquals("uploaded true on main", seen.get(0));
    }

    @Test
    public void serverErrorsFailWithTheirTextAndAnInvalidTokenIsPostedFirst() throws Exception {
        EventBus.getDefault().register(this);
        // This phone and code are expected to be rejected with the server's text Wrong code,
        // delivered to onFailure on the main thread.
        App.getInstance().getApi().getAuthApi().authByPhone("+15550100001", "0000", new onAuthListener() {
            @Override
            public void onFailure(String message) {
                record("failure " + message);
            }
        });
        waitFor(() -> seen.size() == 1);
        assertEquals("failure Wrong code on main", seen.get(0));

        // With no successful sign-in in this test, this request is expected to be refused for its
        // token.
        App.getInstance().getApi().getNewsApi().loadNewsList(0, new NewsApiListener() {
            @Override
            public void onError(String message) {
                record("failure " + message);
            }
        });
        waitFor(() -> seen.size() == 3);
        // The event sits at index 1 and the failure at index 2, so the bus event is posted before
        // the listener is told, and both carry the same server text.
        assertEquals("event Session expired, please sign in again", seen.get(1));
        assertEquals("failure Session expired, please sign in again on main", seen.get(2));
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void nonJsonBodyFailsWithTheReasonAndARefusedConnectionWithTheTransportText() throws Exception {
        // A 503 with an HTML body: the expected failure text is the HTTP reason phrase, not the
        // body.
        answerOnce(new MockResponse().setStatus("HTTP/1.1 503 Service Unavailable").setBody("<html>down</html>"));
        App.getInstance().getApi().getUserSettingsApi().loadAppConfig(configListener);
        waitFor(() -> seen.size() == 1);
        assertEquals("failure Service Unavailable on main", seen.get(0));

        // A connection that drops inside the body fails like a refused one
        odd.enqueue(new MockResponse().setBody("{\"meta\":{\"success\":true},\"data\":{}}")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        // Second answer on odd; the mock closes the socket partway through the body.
        App.getInstance().getApi().getUserSettingsApi().loadAppConfig(configListener);
        waitFor(() -> seen.size() == 2);
        assertEquals("failure Нет соединения с сервером on main", seen.get(1));

        // With odd stopped, api.url still points at its closed port, so this call is refused and
        // must fail with the same transport text.
        odd.shutdown();
        App.getInstance().getApi().getUserSettingsApi().loadAppConfig(configListener);
        waitFor(() -> seen.size() == 3);
        assertEquals("failure Нет соединения с сервером on main", seen.get(2));
    }

    /** Notes each list a provider hands on ("items N") and its end ("all"). */
    private final BaseDataProviderListener pages = new BaseDataProviderListener() {
        @Override
        public void onItemsLoaded(List<?> data) {
            // Records only sizes, so the assertions compare page lengths.
            seen.add("items " + data.size());
        }

        @Override
        public void onAllItemsLoaded() {
            seen.add("all");
        }
    };

    @Test
    public void pagingStopsOnAnEmptyPageAndAsksOncePerPage() throws Exception {
        signIn("+15550100001");
        final List<Integer> offsets = new ArrayList<>();
        // The override logs each offset before the real request, so a dropped duplicate call shows
        // as a missing entry in offsets.
        NewsDataProvider provider = new NewsDataProvider() {
            @Override
            protected void loadData(int offset) {
                offsets.add(offset);
                super.loadData(offset);
            }
        };
        provider.addListener(pages);
        // Asked twice before the first page arrives; offsets later shows a single request for 0.
        provider.loadNextDataPart();
        provider.loadNextDataPart();
        waitFor(() -> seen.size() == 1);
        // Next page starts at offset 3, the size of the first page; the wait covers that page and
        // the end notice.
        provider.loadNextDataPart();
        waitFor(() -> seen.size() == 3);
        // Called after all was recorded; the assertions expect neither a new offset nor a new
        // entry from it.
        provider.loadNextDataPart();

        assertEquals("[items 3, items 3, all]", seen.toString());
        // Two requests for four loadNextDataPart calls: one at 0 and one at 3.
        assertEquals("[0, 3]", offsets.toString());
    }

    @Test
    public void reloadWhileAPageIsPendingDropsThatPage() throws Exception {
        final List<Integer> offsets = new ArrayList<>();
        CountriesDataProvider provider = new CountriesDataProvider() {
            @Override
            protected void loadData(int offset) {
                offsets.add(offset);
                super.loadData(offset);
            }
        };
        provider.addListener(pages);
        provider.loadNextDataPart();
        waitFor(() -> seen.size() == 1);
        // This asks for offset 8 and reloadData starts over from 0 before that page is handed on,
        // so the wait for two entries sees the reload's first page in place of the pending one.
        provider.loadNextDataPart();
        provider.reloadData();
        waitFor(() -> seen.size() == 2);
        // After the reload, the next page is asked at 8 again and is followed by all, giving the
        // offsets 0, 8, 0, 8.
        provider.loadNextDataPart();
        waitFor(() -> seen.size() == 4);

        assertEquals("[items 8, items 8, items 8, all]", seen.toString());
        assertEquals("[0, 8, 0, 8]", offsets.toString());
    }

    @Test
    public void aChatWhoseLoadFailedLoadsOnItsNextMessage() throws Exception {
        // The first answer has success false with error Busy, so the first chat load fails; the
        // second holds chat 5.
        answerOnce(new MockResponse().setBody("{\"meta\":{\"success\":false,\"error\":\"Busy\"}}"));
        odd.enqueue(new MockResponse().setBody("{\"meta\":{\"success\":true},\"data\":{\"chat\":{\"chatId\":5}}}"));
        ChatListDataProvider provider = new ChatListDataProvider();
        provider.addListener(new BaseDataProviderListener() {
            @Override
            public void onItemInserted(Object item) {
                seen.add("inserted " + ((Chat) item).getChatId());
            }
        });
        // A message for chat 5, built through JsonParser the way API data is parsed.
        Message message = JsonParser.parseEntityFromJson(new JSONObject("{\"chatId\":5}"), Message.class);
        // Messages keep coming; the first load fails, a later one brings the chat
        waitFor(() -> {
            // Posting inside the wait condition repeats the message until an insert is seen, so
            // the retry is driven only by new messages.
            EventBus.getDefault().post(new EventNewMessage(message));
            return seen.size() == 1;
        });
        assertEquals("inserted 5", seen.get(0));
        // Exactly two requests reached odd: the failed load and the one that brought chat 5.
        assertEquals(2, odd.getRequestCount());
        provider.stopSocket();
    }
}
