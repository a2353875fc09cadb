// Stand-in for the app's backend (used by the tests and the start command): the records it keeps
// in memory. Times are epoch seconds, links between records are ids.
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Records {

    private Records() {
    }

    static class User {
        int userId;
        String phone;
        String name;
        Integer imageFileId;
        double baseRating;
        boolean pro;
        String pushToken;
        Double latitude;
        Double longitude;
    }

    static class Category {
        int categoryId;
        int parentId;
        String title;
        int iconFileId;
    }

    static class Service {
        int serviceId;
        int categoryId;
        String title;
    }

    static class Specialist {
        int specialistId;
        int userId;
        List<Integer> photoIds = new ArrayList<>();
        List<Link> priceLists = new ArrayList<>();
        List<Link> services = new ArrayList<>();
        long createdAt;
        long updatedAt;
    }

    /** A specialist's price list (url) or offered service (serviceId). */
    static class Link {
        int id;
        String url;
        int serviceId;
        long createdAt;
    }

    static class StoredFile {
        int fileId;
        String name;
        String mimeType;
        byte[] bytes;
        long createdAt;
    }

    static class Request {
        int requestId;
        int ownerId;
        int serviceId;
        String title;
        String description;
        double latitude;
        double longitude;
        int status;
        int assignedSpecialistId;
        List<Respond> responds = new ArrayList<>();
        long createdAt;
        long updatedAt;
    }

    static class Respond {
        int specialistRequestId;
        int specialistId;
        String comment;
        long createdAt;
    }

    static class Review {
        int requestId;
        int fromUserId;
        int toUserId;
        int reviewType;
        int value;
        int reason;
        String comment;
        long createdAt;
    }

    static class Chat {
        int chatId;
        int userA;
        int userB;

        int other(int userId) {
            return userA == userId ? userB : userA;
        }

        boolean has(int userId) {
            return userA == userId || userB == userId;
        }
    }

    static class Message {
        int messageId;
        int chatId;
        int senderId;
        String text;
        Integer fileId;
        int status;
        long createdAt;
        Set<Integer> hiddenFor = new HashSet<>();
    }

    static class News {
        int postId;
        String title;
        String text;
        int imageFileId;
        String url;
        long createdAt;
    }

    static class Country {
        int countryId;
        String name;
        String phoneCode;
    }
}
