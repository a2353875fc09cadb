// Stand-in for the app's backend (used by the tests and the start command): the in-memory state,
// every endpoint the app calls, and the JSON it answers with, named and typed as the app's models
// parse it. StubServer calls it under its lock.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import okhttp3.WebSocket;
import okio.ByteString;

import stubserver.Records.Category;
import stubserver.Records.Chat;
import stubserver.Records.Country;
import stubserver.Records.Link;
import stubserver.Records.Message;
import stubserver.Records.News;
import stubserver.Records.Request;
import stubserver.Records.Respond;
import stubserver.Records.Review;
import stubserver.Records.Service;
import stubserver.Records.Specialist;
import stubserver.Records.StoredFile;
import stubserver.Records.User;

class Backend {

    static final int PAGE_SIZE = 20;
    static final int STATUS_NEW = 0, STATUS_CANCELED = 1, STATUS_SELECTED = 2, STATUS_STARTED = 3, STATUS_DONE = 4;
    static final int MESSAGE_SENT = 10, MESSAGE_WATCHED = 20, MESSAGE_DELETED = 30;
    static final int REVIEW_COMPLAINT = 1, REVIEW_RATING = 2;

    /** "http://127.0.0.1:PORT/": every media URL handed out is absolute on this server. */
    final String origin;
    private final Random random = new Random();
    private int lastId;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, Service> services = new LinkedHashMap<>();
    final Map<Integer, Specialist> specialists = new LinkedHashMap<>();
    final Map<Integer, StoredFile> files = new HashMap<>();
    final Map<Integer, Request> requests = new LinkedHashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final Map<Integer, Chat> chats = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    final List<News> news = new ArrayList<>();
    final List<Country> countries = new ArrayList<>();
    JsonObject appConfig;
    /** Chat events go out as binary (UTF-8) frames instead of text frames. */
    boolean binaryFrames;
    private final Map<Integer, Set<WebSocket>> sockets = new HashMap<>();

    Backend(String origin) {
        this.origin = origin;
        Seed.seed(this);
    }

    int nextId() {
        return ++lastId;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- routing

    JsonObject handle(ApiCall c) {
        Integer userId = tokens.get(c.text("accessToken"));
        // The country list is asked for on the sign-in screen, before there is a token.
        boolean open = c.method.startsWith("common/auth/") || c.method.contains("/open/") || c.method.equals("common/country/list");
        if (userId == null && !open) {
            throw new ApiError("Session expired, please sign in again", true);
        }
        c.userId = userId == null ? 0 : userId;
        switch (c.method) {
            case "common/auth/send-sms": return sendSms(c);
            case "common/auth/login-by-phone": return loginByPhone(c);
            case "project/open/app-settings/app-settings": return obj("appConfig", appConfig);
            case "common/open/push/remove-token": return removePushToken(c);
            case "common/push/set-token": return setPushToken(c);
            case "common/user/profile": return obj("user", user(me(c)), "topic", "user_" + c.userId);
            case "common/user/change-profile": return changeProfile(c);
            case "common/user-geo-position/save": return saveGeoPosition(c);
            case "common/country/list": return countryList(c);
            case "common/file/upload-file": return uploadFile(c);
            case "common/category/list": return categoryList(c);
            case "project/service/list": return serviceList(c);
            case "project/service/get-service-specialists": return serviceSpecialists(c);
            case "project/specialist/profile": return obj("specialist", specialist(specialistOf(c.userId, "You have no specialist profile yet")));
            case "project/specialist/another-profile": return obj("specialist", specialist(specialistOf(c.integer("userId"), "This user has no specialist profile")));
            case "project/specialist/change-profile": return changeSpecialistProfile(c);
            case "project/user-subscription/buy-premium": return buyPremium(c);
            case "common/news/list": return newsList(c);
            case "common/news/details": return obj("news", news(newsById(c.integer("postId"))));
            case "project/request/publicate": return publishRequest(c);
            case "project/request/client-list": return requestList(c, "client");
            case "project/request/specialist-list": return requestList(c, "specialist");
            case "project/request/specialist-available-list": return requestList(c, "available");
            case "project/request/details": return obj("request", request(requestById(c), c.userId));
            case "project/specialist/request-respond": return respond(c);
            case "project/request/select": return selectSpecialist(c);
            case "project/specialist/request-begin": return specialistStep(c, STATUS_SELECTED, STATUS_STARTED);
            case "project/specialist/request-complete": return specialistStep(c, STATUS_STARTED, STATUS_DONE);
            case "project/request/cancel": return cancelRequest(c);
            case "common/review/save-review": return saveReview(c);
            case "common/chat/chat-list": return chatList(c);
            case "common/chat/chat-details": return obj("chat", chat(chatById(c), c.userId));
            case "common/chat/chat-with-user": return chatWithUser(c);
            case "common/chat/messages": return messageList(c);
            case "common/chat/send-message": return sendMessage(c);
            case "common/chat/mark-messages-viewed": return markViewed(c);
            case "common/chat/get-unreaded-messages": return unreadCount(c);
            case "common/chat/delete": return hideChat(c, "chat");
            case "common/chat/clear-chat": return hideChat(c, "success");
            case "common/message/delete-my-message": return deleteMessage(c, false);
            case "common/message/delete-everywhere": return deleteMessage(c, true);
            default: throw new ApiError("Unknown method " + c.method);
        }
    }

    // ---------------------------------------------------------------- sign-in and profile

    static String normalizePhone(String phone) {
        return phone == null ? "" : phone.replaceAll("[^+0-9]", "");
    }

    private JsonObject sendSms(ApiCall c) {
        String phone = normalizePhone(c.text("phone"));
        if (phone.replace("+", "").length() < 6) {
            throw new ApiError("Enter a valid phone number");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("[stub server] SMS to " + phone + ": code " + code);
        return obj("phone", phone);
    }

    private JsonObject loginByPhone(ApiCall c) {
        String phone = normalizePhone(c.text("phone"));
        String code = c.text("code");
        if (code == null || !code.trim().equals(codes.get(phone))) {
            throw new ApiError("Wrong code");
        }
        codes.remove(phone);
        User user = null;
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                user = u;
            }
        }
        if (user == null) {
            user = new User();
            user.userId = nextId();
            user.phone = phone;
            users.put(user.userId, user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.userId);
        return obj("accessToken", token);
    }

    private JsonObject setPushToken(ApiCall c) {
        me(c).pushToken = c.text("pushToken");
        return obj("success", true);
    }

    private JsonObject removePushToken(ApiCall c) {
        if (c.userId != 0) {
            me(c).pushToken = null;
        }
        return obj("success", true);
    }

    private JsonObject changeProfile(ApiCall c) {
        User me = me(c);
        String name = c.text("name") == null ? "" : c.text("name").trim();
        if (name.isEmpty()) {
            throw new ApiError("Enter your name");
        }
        ApiCall.Upload image = c.files.get("image");
        if (image != null) {
            me.imageFileId = store(image.fileName, image.bytes).fileId;
        }
        me.name = name;
        return obj("user", user(me));
    }

    private JsonObject saveGeoPosition(ApiCall c) {
        User me = me(c);
        me.latitude = c.number("latitude");
        me.longitude = c.number("longitude");
        return obj("userGeoPosition", obj("userId", me.userId, "latitude", me.latitude, "longitude", me.longitude));
    }

    private JsonObject countryList(ApiCall c) {
        String filter = c.text("name") == null ? "" : c.text("name").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (Country country : countries) {
            if (country.name.toLowerCase().contains(filter)) {
                found.add(obj("countryId", country.countryId, "name", country.name, "phoneCode", country.phoneCode));
            }
        }
        return obj("countries", page(c, found));
    }

    private JsonObject uploadFile(ApiCall c) {
        ApiCall.Upload upload = c.files.get("file");
        if (upload == null) {
            throw new ApiError("No file was sent");
        }
        return obj("file", file(store(upload.fileName, upload.bytes)));
    }

    StoredFile store(String name, byte[] bytes) {
        StoredFile f = new StoredFile();
        f.fileId = nextId();
        f.name = name;
        f.bytes = bytes;
        f.createdAt = now();
        // The app labels every upload image/jpeg, so the type comes from the bytes or the name.
        String mime = null;
        try {
            mime = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        } catch (IOException ignored) {
            // a byte array does not fail
        }
        if (mime == null) {
            mime = URLConnection.guessContentTypeFromName(name);
        }
        f.mimeType = mime == null ? "application/octet-stream" : mime;
        files.put(f.fileId, f);
        return f;
    }

    private JsonObject buyPremium(ApiCall c) {
        String purchaseId = c.required("purchaseId");
        for (JsonElement purchase : appConfig.getAsJsonArray("premiumInAppPurchases")) {
            if (purchaseId.equals(purchase.getAsJsonObject().get("googlePlayInAppId").getAsString())) {
                me(c).pro = true;
                return obj("success", true);
            }
        }
        throw new ApiError("Unknown purchase " + purchaseId);
    }

    // ---------------------------------------------------------------- catalog and specialists

    private JsonObject categoryList(ApiCall c) {
        int parentId = c.integer("parentId", 0);
        List<JsonObject> found = new ArrayList<>();
        for (Category category : categories.values()) {
            if (category.parentId == parentId) {
                found.add(category(category));
            }
        }
        return obj("categories", array(found));
    }

    private JsonObject serviceList(ApiCall c) {
        int categoryId = c.integer("categoryId");
        List<JsonObject> found = new ArrayList<>();
        for (Service service : services.values()) {
            if (service.categoryId == categoryId) {
                found.add(service(service));
            }
        }
        return obj("services", page(c, found));
    }

    private JsonObject serviceSpecialists(ApiCall c) {
        int serviceId = c.integer("serviceId");
        List<JsonObject> found = new ArrayList<>();
        for (Specialist s : specialists.values()) {
            if (offers(s, serviceId)) {
                found.add(specialist(s));
            }
        }
        return obj("specialists", page(c, found));
    }

    private JsonObject changeSpecialistProfile(ApiCall c) {
        List<Link> offered = new ArrayList<>();
        for (String id : c.list("serviceIds")) {
            Service service = services.get(parseId(id));
            if (service == null) {
                throw new ApiError("Unknown service " + id);
            }
            offered.add(link(service.serviceId, null));
        }
        if (offered.isEmpty()) {
            throw new ApiError("Choose at least one service");
        }
        List<Integer> photoIds = new ArrayList<>();
        for (String id : c.list("imageIds")) {
            if (!files.containsKey(parseId(id))) {
                throw new ApiError("Unknown photo " + id);
            }
            photoIds.add(parseId(id));
        }
        List<Link> priceLists = new ArrayList<>();
        for (String url : c.list("priceListUrl")) {
            if (!url.trim().isEmpty()) {
                priceLists.add(link(0, url.trim()));
            }
        }
        Specialist s = specialistOf(c.userId);
        if (s == null) {
            s = new Specialist();
            s.specialistId = nextId();
            s.userId = c.userId;
            s.createdAt = now();
            specialists.put(s.specialistId, s);
        }
        s.services = offered;
        s.photoIds = photoIds;
        s.priceLists = priceLists;
        s.updatedAt = now();
        return obj("specialist", specialist(s));
    }

    Link link(int serviceId, String url) {
        Link link = new Link();
        link.id = nextId();
        link.serviceId = serviceId;
        link.url = url;
        link.createdAt = now();
        return link;
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            throw new ApiError("Bad id " + id);
        }
    }

    Specialist specialistOf(int userId) {
        for (Specialist s : specialists.values()) {
            if (s.userId == userId) {
                return s;
            }
        }
        return null;
    }

    private Specialist specialistOf(int userId, String error) {
        Specialist s = specialistOf(userId);
        if (s == null) {
            throw new ApiError(error);
        }
        return s;
    }

    private static boolean offers(Specialist s, int serviceId) {
        for (Link link : s.services) {
            if (link.serviceId == serviceId) {
                return true;
            }
        }
        return false;
    }

    private boolean inCategory(int categoryId, int ancestorId) {
        Category category = categories.get(categoryId);
        while (category != null) {
            if (category.categoryId == ancestorId) {
                return true;
            }
            category = categories.get(category.parentId);
        }
        return false;
    }

    // ---------------------------------------------------------------- news

    private JsonObject newsList(ApiCall c) {
        List<JsonObject> found = new ArrayList<>();
        for (int i = news.size() - 1; i >= 0; i--) {
            found.add(news(news.get(i)));
        }
        return obj("posts", page(c, found));
    }

    private News newsById(int postId) {
        for (News post : news) {
            if (post.postId == postId) {
                return post;
            }
        }
        throw new ApiError("Post not found");
    }

    // ---------------------------------------------------------------- requests

    private JsonObject publishRequest(ApiCall c) {
        Service service = services.get(c.integer("serviceId", 0));
        if (service == null) {
            throw new ApiError("Choose a service");
        }
        String title = c.text("title") == null ? "" : c.text("title").trim();
        if (title.isEmpty()) {
            throw new ApiError("Enter a title");
        }
        if (!c.has("latitude") || !c.has("longitude")) {
            throw new ApiError("Choose a location");
        }
        Request r = new Request();
        r.requestId = nextId();
        r.ownerId = c.userId;
        r.serviceId = service.serviceId;
        r.title = title;
        r.description = c.text("requestDescription");
        r.latitude = c.number("latitude");
        r.longitude = c.number("longitude");
        r.status = STATUS_NEW;
        r.createdAt = now();
        r.updatedAt = r.createdAt;
        requests.put(r.requestId, r);
        return obj("request", request(r, c.userId));
    }

    private JsonObject requestList(ApiCall c, String mode) {
        Specialist mine = specialistOf(c.userId);
        if ("available".equals(mode) && appConfig.get("currentWorkMode").getAsInt() == 2 && !me(c).pro) {
            throw new ApiError("Available requests need a PRO account");
        }
        List<Request> newestFirst = new ArrayList<>(requests.values());
        Collections.reverse(newestFirst);
        List<JsonObject> found = new ArrayList<>();
        for (Request r : newestFirst) {
            boolean take;
            if ("client".equals(mode)) {
                take = r.ownerId == c.userId;
            } else if ("specialist".equals(mode)) {
                take = mine != null && (r.assignedSpecialistId == mine.specialistId || respondOf(r, mine) != null);
            } else {
                take = mine != null && r.status == STATUS_NEW && r.ownerId != c.userId
                        && offers(mine, r.serviceId) && respondOf(r, mine) == null;
            }
            if (take) {
                found.add(request(r, c.userId));
            }
        }
        return obj("requests", page(c, found));
    }

    private Request requestById(ApiCall c) {
        Request r = requests.get(c.integer("requestId"));
        if (r == null) {
            throw new ApiError("Request not found");
        }
        return r;
    }

    private static Respond respondOf(Request r, Specialist s) {
        for (Respond respond : r.responds) {
            if (s != null && respond.specialistId == s.specialistId) {
                return respond;
            }
        }
        return null;
    }

    private JsonObject respond(ApiCall c) {
        Request r = requestById(c);
        Specialist mine = specialistOf(c.userId, "Create a specialist profile first");
        if (r.ownerId == c.userId) {
            throw new ApiError("This is your own request");
        }
        if (r.status != STATUS_NEW) {
            throw new ApiError("The request is no longer open");
        }
        if (respondOf(r, mine) != null) {
            throw new ApiError("You have already responded");
        }
        Respond respond = new Respond();
        respond.specialistRequestId = nextId();
        respond.specialistId = mine.specialistId;
        respond.comment = c.text("comment") == null ? "" : c.text("comment");
        respond.createdAt = now();
        r.responds.add(respond);
        r.updatedAt = now();
        return obj("success", true);
    }

    private JsonObject selectSpecialist(ApiCall c) {
        Request r = requestById(c);
        if (r.ownerId != c.userId) {
            throw new ApiError("Only the author can choose a specialist");
        }
        if (r.status != STATUS_NEW) {
            throw new ApiError("The request is no longer open");
        }
        Specialist chosen = specialists.get(c.integer("specialistId"));
        if (respondOf(r, chosen) == null) {
            throw new ApiError("This specialist has not responded");
        }
        r.assignedSpecialistId = chosen.specialistId;
        r.status = STATUS_SELECTED;
        r.updatedAt = now();
        return obj("success", true);
    }

    private JsonObject specialistStep(ApiCall c, int from, int to) {
        Request r = requestById(c);
        Specialist mine = specialistOf(c.userId);
        if (mine == null || r.assignedSpecialistId != mine.specialistId) {
            throw new ApiError("You are not the specialist of this request");
        }
        if (r.status != from) {
            throw new ApiError("The request cannot be moved on from its current status");
        }
        r.status = to;
        r.updatedAt = now();
        return obj("success", true);
    }

    private JsonObject cancelRequest(ApiCall c) {
        Request r = requestById(c);
        if (r.ownerId != c.userId) {
            throw new ApiError("Only the author can cancel the request");
        }
        if (r.status != STATUS_NEW && r.status != STATUS_SELECTED) {
            throw new ApiError("The request can no longer be canceled");
        }
        r.status = STATUS_CANCELED;
        r.updatedAt = now();
        return obj("success", true);
    }

    private int assignedUserId(Request r) {
        Specialist s = specialists.get(r.assignedSpecialistId);
        return s == null ? 0 : s.userId;
    }

    private JsonObject saveReview(ApiCall c) {
        Request r = requestById(c);
        int type = c.integer("reviewType");
        int toUserId = c.integer("toUserId");
        int assigned = assignedUserId(r);
        boolean fromOwner = r.ownerId == c.userId && toUserId == assigned;
        boolean fromSpecialist = assigned == c.userId && toUserId == r.ownerId;
        if (!fromOwner && !fromSpecialist) {
            throw new ApiError("Only the two sides of a request can review each other");
        }
        if (r.status != STATUS_DONE) {
            throw new ApiError("The request is not completed yet");
        }
        if (type != REVIEW_COMPLAINT && type != REVIEW_RATING) {
            throw new ApiError("Unknown review type");
        }
        int value = c.integer("value", 0);
        int reason = c.integer("reason", 0);
        if (type == REVIEW_RATING && (value < 1 || value > 5)) {
            throw new ApiError("Rate from 1 to 5");
        }
        if (type == REVIEW_COMPLAINT && (reason < 1 || reason > 5)) {
            throw new ApiError("Choose a reason");
        }
        if (reviewSent(r, c.userId, type)) {
            throw new ApiError(type == REVIEW_RATING ? "You have already rated" : "You have already complained");
        }
        Review review = new Review();
        review.requestId = r.requestId;
        review.fromUserId = c.userId;
        review.toUserId = toUserId;
        review.reviewType = type;
        review.value = value;
        review.reason = reason;
        review.comment = c.text("comment");
        review.createdAt = now();
        reviews.add(review);
        return obj("success", true, "userReview", obj("reviewType", type, "toUserId", toUserId,
                "toUser", user(users.get(toUserId)), "value", value, "reason", reason, "comment", review.comment,
                "status", 1, "isModerated", 0, "createdAt", review.createdAt, "updatedAt", review.createdAt));
    }

    private boolean reviewSent(Request r, int fromUserId, int type) {
        for (Review review : reviews) {
            if (review.requestId == r.requestId && review.fromUserId == fromUserId && review.reviewType == type) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- chats

    private Chat chatById(ApiCall c) {
        Chat chat = chats.get(c.integer("chatId"));
        if (chat == null || !chat.has(c.userId)) {
            throw new ApiError("Chat not found");
        }
        return chat;
    }

    private JsonObject chatWithUser(ApiCall c) {
        int otherId = c.integer("anotherUserId");
        if (!users.containsKey(otherId)) {
            throw new ApiError("User not found");
        }
        if (otherId == c.userId) {
            throw new ApiError("You cannot chat with yourself");
        }
        for (Chat chat : chats.values()) {
            if (chat.has(c.userId) && chat.has(otherId)) {
                return obj("chat", chat(chat, c.userId));
            }
        }
        Chat chat = new Chat();
        chat.chatId = nextId();
        chat.userA = c.userId;
        chat.userB = otherId;
        chats.put(chat.chatId, chat);
        return obj("chat", chat(chat, c.userId));
    }

    /** The chat's messages the reader still sees, newest first. */
    private List<Message> visibleMessages(Chat chat, int readerId) {
        List<Message> found = new ArrayList<>();
        for (Message m : messages.values()) {
            if (m.chatId == chat.chatId && !m.hiddenFor.contains(readerId)) {
                found.add(0, m);
            }
        }
        return found;
    }

    private JsonObject chatList(ApiCall c) {
        List<Chat> withMessages = new ArrayList<>();
        for (Chat chat : chats.values()) {
            if (chat.has(c.userId) && !visibleMessages(chat, c.userId).isEmpty()) {
                withMessages.add(chat);
            }
        }
        final int reader = c.userId;
        Collections.sort(withMessages, (a, b) -> visibleMessages(b, reader).get(0).messageId - visibleMessages(a, reader).get(0).messageId);
        List<JsonObject> found = new ArrayList<>();
        for (Chat chat : withMessages) {
            found.add(chat(chat, reader));
        }
        return obj("chats", page(c, found));
    }

    private JsonObject messageList(ApiCall c) {
        Chat chat = chatById(c);
        List<JsonObject> found = new ArrayList<>();
        for (Message m : visibleMessages(chat, c.userId)) {
            found.add(message(m, c.userId));
        }
        return obj("messages", page(c, found));
    }

    private JsonObject sendMessage(ApiCall c) {
        Chat chat = chatById(c);
        ApiCall.Upload upload = c.files.get("file");
        String text = c.text("text");
        if (upload == null && (text == null || text.trim().isEmpty())) {
            throw new ApiError("The message is empty");
        }
        Message m = new Message();
        m.messageId = nextId();
        m.chatId = chat.chatId;
        m.senderId = c.userId;
        m.text = text;
        m.fileId = upload == null ? null : store(upload.fileName, upload.bytes).fileId;
        m.status = MESSAGE_SENT;
        m.createdAt = now();
        messages.put(m.messageId, m);
        push(chat.other(c.userId), "messageCreated", m);
        return obj("message", message(m, c.userId));
    }

    private JsonObject markViewed(ApiCall c) {
        String ids = c.text("messageIds");
        JsonArray marked = new JsonArray();
        for (JsonElement id : JsonParser.parseString(ids == null ? "[]" : ids).getAsJsonArray()) {
            Message m = messages.get(parseId(id.getAsString()));
            if (m != null && chats.get(m.chatId).has(c.userId) && m.senderId != c.userId && m.status == MESSAGE_SENT) {
                m.status = MESSAGE_WATCHED;
                marked.add(m.messageId);
            }
        }
        return obj("messageIds", marked);
    }

    private int unread(Chat chat, int readerId) {
        int count = 0;
        for (Message m : visibleMessages(chat, readerId)) {
            if (m.senderId != readerId && m.status != MESSAGE_WATCHED) {
                count++;
            }
        }
        return count;
    }

    private JsonObject unreadCount(ApiCall c) {
        if (c.has("chatId")) {
            return obj("count", unread(chatById(c), c.userId));
        }
        int total = 0;
        for (Chat chat : chats.values()) {
            if (chat.has(c.userId)) {
                total += unread(chat, c.userId);
            }
        }
        return obj("unreadMessagesCount", total);
    }

    /** Deleting or clearing a chat hides its messages from this user only. */
    private JsonObject hideChat(ApiCall c, String answerKey) {
        Chat chat = chatById(c);
        for (Message m : messages.values()) {
            if (m.chatId == chat.chatId) {
                m.hiddenFor.add(c.userId);
            }
        }
        return "chat".equals(answerKey) ? obj("chat", chat(chat, c.userId)) : obj("success", true);
    }

    private JsonObject deleteMessage(ApiCall c, boolean everywhere) {
        Message m = messages.get(c.integer("messageId"));
        if (m == null || !chats.get(m.chatId).has(c.userId)) {
            throw new ApiError("Message not found");
        }
        if (!everywhere) {
            m.hiddenFor.add(c.userId);
            return obj("success", true);
        }
        if (m.senderId != c.userId) {
            throw new ApiError("Only your own messages can be deleted for everyone");
        }
        m.status = MESSAGE_DELETED;
        messages.remove(m.messageId);
        push(chats.get(m.chatId).other(c.userId), "messageDeleted", m);
        return obj("success", true);
    }

    // ---------------------------------------------------------------- chat sockets

    void socketOpened(int userId, WebSocket socket) {
        if (!sockets.containsKey(userId)) {
            sockets.put(userId, new HashSet<WebSocket>());
        }
        sockets.get(userId).add(socket);
    }

    void socketClosed(int userId, WebSocket socket) {
        if (sockets.containsKey(userId)) {
            sockets.get(userId).remove(socket);
        }
    }

    /** Sends {"type": type, ...the message as the receiver reads it...} to each open socket of userId. */
    private void push(int userId, String type, Message m) {
        if (!sockets.containsKey(userId)) {
            return;
        }
        JsonObject frame = message(m, userId);
        frame.addProperty("type", type);
        for (WebSocket socket : sockets.get(userId)) {
            if (binaryFrames) {
                socket.send(ByteString.encodeUtf8(frame.toString()));
            } else {
                socket.send(frame.toString());
            }
        }
    }

    // ---------------------------------------------------------------- JSON as the app parses it

    private User me(ApiCall c) {
        return users.get(c.userId);
    }

    String fileUrl(Integer fileId) {
        return fileId == null ? null : origin + "uploads/" + fileId;
    }

    private JsonObject user(User u) {
        if (u == null) {
            return null;
        }
        double ratingSum = 0;
        int ratings = 0;
        for (Review review : reviews) {
            if (review.toUserId == u.userId && review.reviewType == REVIEW_RATING) {
                ratingSum += review.value;
                ratings++;
            }
        }
        double rating = ratings == 0 ? u.baseRating : Math.round(ratingSum / ratings * 10) / 10.0;
        int abandoned = 0;
        for (Request r : requests.values()) {
            if (r.ownerId == u.userId && r.status == STATUS_CANCELED) {
                abandoned++;
            }
        }
        String image = fileUrl(u.imageFileId);
        return obj("userId", u.userId, "name", u.name, "phone", u.phone, "image", image, "imageUrl", image,
                "rating", rating, "abandonedRequestsCount", abandoned, "isProAccount", u.pro,
                "isSpecialist", specialistOf(u.userId) != null);
    }

    private JsonObject file(StoredFile f) {
        String type = f.mimeType.startsWith("image/") ? "image" : f.mimeType.startsWith("audio/") ? "audio" : "document";
        return obj("fileId", f.fileId, "url", fileUrl(f.fileId), "previewUrl", fileUrl(f.fileId), "type", type,
                "originalName", f.name, "mimeType", f.mimeType, "createdAt", f.createdAt);
    }

    private JsonObject category(Category category) {
        int hasSubcategories = 0;
        for (Category child : categories.values()) {
            if (child.parentId == category.categoryId) {
                hasSubcategories = 1;
            }
        }
        int specialistsCount = 0;
        for (Specialist s : specialists.values()) {
            boolean counted = false;
            for (Link link : s.services) {
                counted = counted || inCategory(services.get(link.serviceId).categoryId, category.categoryId);
            }
            specialistsCount += counted ? 1 : 0;
        }
        return obj("categoryId", category.categoryId, "parentId", category.parentId, "title", category.title,
                "icon", fileUrl(category.iconFileId), "hasSubcategories", hasSubcategories,
                "specialistsCount", specialistsCount);
    }

    private JsonObject service(Service service) {
        int count = 0;
        for (Specialist s : specialists.values()) {
            count += offers(s, service.serviceId) ? 1 : 0;
        }
        return obj("serviceId", service.serviceId, "title", service.title, "parentId", service.categoryId,
                "serviceSpecialistsCount", count);
    }

    private JsonObject specialist(Specialist s) {
        User u = users.get(s.userId);
        int done = 0;
        for (Request r : requests.values()) {
            if (r.assignedSpecialistId == s.specialistId && r.status == STATUS_DONE) {
                done++;
            }
        }
        JsonObject userJson = user(u);
        List<JsonObject> photos = new ArrayList<>();
        for (Integer fileId : s.photoIds) {
            photos.add(file(files.get(fileId)));
        }
        List<JsonObject> priceLists = new ArrayList<>();
        for (Link link : s.priceLists) {
            priceLists.add(obj("specialistPriceListId", link.id, "url", link.url,
                    "createdAt", link.createdAt, "updatedAt", link.createdAt));
        }
        List<JsonObject> offered = new ArrayList<>();
        for (Link link : s.services) {
            offered.add(obj("specialistServiceId", link.id, "service", service(services.get(link.serviceId)),
                    "createdAt", link.createdAt, "updatedAt", link.createdAt));
        }
        return obj("specialistId", s.specialistId, "userId", s.userId, "title", u.name, "user", userJson,
                "rating", userJson.get("rating"), "completeRequestsCount", done, "photos", array(photos),
                "priceLists", array(priceLists), "services", array(offered),
                "createdAt", s.createdAt, "updatedAt", s.updatedAt);
    }

    private JsonObject request(Request r, int viewerId) {
        boolean owner = r.ownerId == viewerId;
        Specialist viewerSpecialist = specialistOf(viewerId);
        List<JsonObject> responded = new ArrayList<>();
        for (Respond respond : owner ? r.responds : Collections.<Respond>emptyList()) {
            responded.add(obj("specialistRequestId", respond.specialistRequestId, "specialistId", respond.specialistId,
                    "specialist", specialist(specialists.get(respond.specialistId)), "comment", respond.comment,
                    "isRespondSent", true, "service", service(services.get(r.serviceId)),
                    "createdAt", respond.createdAt, "updatedAt", respond.createdAt));
        }
        return obj("requestId", r.requestId, "title", r.title, "requestDescription", r.description,
                "service", service(services.get(r.serviceId)), "status", r.status, "responseCount", r.responds.size(),
                "latitude", r.latitude, "longitude", r.longitude, "createdAt", r.createdAt, "updatedAt", r.updatedAt,
                "isOwner", owner, "user", user(users.get(r.ownerId)), "assignedUser", user(users.get(assignedUserId(r))),
                "isRespondSent", respondOf(r, viewerSpecialist) != null,
                "isComplaintSent", reviewSent(r, viewerId, REVIEW_COMPLAINT),
                "isReviewSent", reviewSent(r, viewerId, REVIEW_RATING),
                "respondedSpecialists", array(responded));
    }

    private JsonObject message(Message m, int readerId) {
        return obj("messageId", m.messageId, "chatId", m.chatId, "senderUserId", m.senderId, "text", m.text,
                "file", m.fileId == null ? null : file(files.get(m.fileId)), "user", user(users.get(m.senderId)),
                "isAutoMessage", 0, "isIncoming", m.senderId == readerId ? 0 : 1, "status", m.status,
                "createdAt", m.createdAt);
    }

    private JsonObject chat(Chat chat, int readerId) {
        User other = users.get(chat.other(readerId));
        List<Message> visible = visibleMessages(chat, readerId);
        Message last = visible.isEmpty() ? null : visible.get(0);
        return obj("chatId", chat.chatId, "title", other.name, "image", fileUrl(other.imageFileId),
                "updatedAt", last == null ? null : String.valueOf(last.createdAt),
                "unreadMessageCount", unread(chat, readerId),
                "lastMessage", last == null ? null : message(last, readerId), "interlocutor", user(other));
    }

    private JsonObject news(News post) {
        return obj("postId", post.postId, "title", post.title, "text", post.text, "image", fileUrl(post.imageFileId),
                "url", post.url, "createdAt", String.valueOf(post.createdAt));
    }

    /** One page of a list by the "offset" param; "limit" (the refresh calls) overrides the page size. */
    private static JsonArray page(ApiCall c, List<JsonObject> all) {
        int offset = Math.max(0, c.integer("offset", 0));
        int limit = c.integer("limit", 0) > 0 ? c.integer("limit", 0) : PAGE_SIZE;
        return array(all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit)));
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    /** obj("key", value, ...): values are JSON elements, strings, numbers, booleans or null. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            JsonElement element;
            if (value == null) {
                element = JsonNull.INSTANCE;
            } else if (value instanceof JsonElement) {
                element = (JsonElement) value;
            } else if (value instanceof Number) {
                element = new JsonPrimitive((Number) value);
            } else if (value instanceof Boolean) {
                element = new JsonPrimitive((Boolean) value);
            } else {
                element = new JsonPrimitive(value.toString());
            }
            o.add((String) keysAndValues[i], element);
        }
        return o;
    }
}
