// Stand-in for the app's backend (used by the tests and the start command): the data a new user
// cannot create - the category tree with services, a few specialists with photos and price lists,
// news posts, countries and the app config. Pictures are small generated PNGs, and the news and
// price-list pages are HTML files, all served back by the stand-in itself.
package stubserver;

import com.google.gson.JsonArray;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import stubserver.Records.Category;
import stubserver.Records.Country;
import stubserver.Records.News;
import stubserver.Records.Service;
import stubserver.Records.Specialist;
import stubserver.Records.User;

final class Seed {

    private Seed() {
    }

    static void seed(Backend b) {
        int repair = category(b, 0, "Repair & construction", 0xE57373);
        int plumbing = category(b, repair, "Plumbing", 0x64B5F6);
        int electrics = category(b, repair, "Electrics", 0xFFD54F);
        int computers = category(b, 0, "Computers & IT", 0x81C784);
        int tutoring = category(b, 0, "Tutoring", 0xBA68C8);
        int languages = category(b, tutoring, "Languages", 0x4DB6AC);
        int maths = category(b, tutoring, "Mathematics", 0xFF8A65);

        int pipes = service(b, plumbing, "Pipe repair");
        int boilers = service(b, plumbing, "Boiler installation");
        int wiring = service(b, electrics, "Wiring");
        service(b, electrics, "Lighting installation");
        int web = service(b, computers, "Web development");
        int pcRepair = service(b, computers, "Computer repair");
        int english = service(b, languages, "English lessons");
        service(b, maths, "School mathematics");

        specialist(b, "+15550100001", "Anna Smith", 4.9, 0xF06292, pipes, boilers, wiring);
        specialist(b, "+15550100002", "Peter Brown", 4.6, 0x7986CB, web, pcRepair);
        specialist(b, "+15550100003", "Maria Garcia", 4.8, 0xAED581, english);

        news(b, "The catalog has grown", "Plumbers, electricians and tutors are now in the catalog.", 0x90CAF9, true, 3);
        news(b, "PRO accounts", "A PRO account hides the ads and opens the available requests.", 0xFFCC80, true, 2);
        news(b, "Maintenance tonight", "The service may be slow between 2 and 3 am.", 0xCE93D8, false, 1);

        String[][] countries = {{"Russia", "+7"}, {"United States", "+1"}, {"United Kingdom", "+44"},
                {"Germany", "+49"}, {"France", "+33"}, {"Kazakhstan", "+7"}, {"Ukraine", "+380"},
                {"Belarus", "+375"}};
        for (String[] entry : countries) {
            Country country = new Country();
            country.countryId = b.nextId();
            country.name = entry[0];
            country.phoneCode = entry[1];
            b.countries.add(country);
        }

        JsonArray purchases = new JsonArray();
        purchases.add(Backend.obj("title", "PRO for a month", "appStoreInAppId", "pro_month", "googlePlayInAppId", "pro_month"));
        purchases.add(Backend.obj("title", "PRO for a year", "appStoreInAppId", "pro_year", "googlePlayInAppId", "pro_year"));
        b.appConfig = Backend.obj("currentWorkMode", 1,
                "advertisingBannerIds", Backend.obj("androidAdvertisingBannerId", "ca-app-pub-3940256099942544/6300978111",
                        "iosAdvertisingBannerId", "ca-app-pub-3940256099942544/2934735716"),
                "premiumInAppPurchases", purchases);
    }

    private static int category(Backend b, int parentId, String title, int rgb) {
        Category category = new Category();
        category.categoryId = b.nextId();
        category.parentId = parentId;
        category.title = title;
        category.iconFileId = b.store(title + ".png", png(rgb)).fileId;
        b.categories.put(category.categoryId, category);
        return category.categoryId;
    }

    private static int service(Backend b, int categoryId, String title) {
        Service service = new Service();
        service.serviceId = b.nextId();
        service.categoryId = categoryId;
        service.title = title;
        b.services.put(service.serviceId, service);
        return service.serviceId;
    }

    private static void specialist(Backend b, String phone, String name, double rating, int rgb, int... serviceIds) {
        User user = new User();
        user.userId = b.nextId();
        user.phone = phone;
        user.name = name;
        user.baseRating = rating;
        user.imageFileId = b.store(name + ".png", png(rgb)).fileId;
        b.users.put(user.userId, user);

        Specialist s = new Specialist();
        s.specialistId = b.nextId();
        s.userId = user.userId;
        s.createdAt = Backend.now() - 30 * 86400;
        s.updatedAt = s.createdAt;
        for (int serviceId : serviceIds) {
            s.services.add(b.link(serviceId, null));
        }
        s.photoIds.add(b.store("work1.png", png(rgb ^ 0x303030)).fileId);
        s.photoIds.add(b.store("work2.png", png(rgb ^ 0x606060)).fileId);
        String page = html(name + ": prices", "Call-out: 20. Hour of work: 35. Materials at cost.");
        s.priceLists.add(b.link(0, b.fileUrl(b.store("prices.html", page.getBytes(StandardCharsets.UTF_8)).fileId)));
        b.specialists.put(s.specialistId, s);
    }

    private static void news(Backend b, String title, String text, int rgb, boolean withPage, int daysAgo) {
        News post = new News();
        post.postId = b.nextId();
        post.title = title;
        post.text = text;
        post.imageFileId = b.store("post.png", png(rgb)).fileId;
        post.url = withPage ? b.fileUrl(b.store("post.html", html(title, text).getBytes(StandardCharsets.UTF_8)).fileId) : null;
        post.createdAt = Backend.now() - daysAgo * 86400;
        b.news.add(post);
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** A 96x96 PNG in one colour with a lighter diagonal, so pictures can be told apart. */
    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, Math.abs(x - y) < 8 ? 0xFFFFFF : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
