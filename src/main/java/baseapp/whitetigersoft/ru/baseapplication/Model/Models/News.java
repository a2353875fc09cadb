/*
 * News post model parsed from JSON like the sample. It exposes the text as the description and
 * formats the createdAt timestamp, which holds Unix seconds, for display.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
      {
            "categories": [
                {
                    "categoryId": 6,
                    "title": "Событие",
                    "isSelected": false
                },
                {
                    "categoryId": 7,
                    "title": "Учебная группа",
                    "isSelected": false
                }
            ],
            "postId": 8,
            "title": "Заголовок новости",
            "text": "Текст новости",
            "URL": "https://files.example/news_1",
            "image": "https://media.example/image_1",
            "mainCategoryTitle": "Заочный",
            "mainCategoryId": 2,
            "createdAt": "1525082567",
            "updatedAt": "1525082567"
        }
 */
public class News {

    private Integer postId;
    private String createdAt;
    private String title;
    private String text;
    private String image;
    /**
     * Gson reads the key url, or URL as an alternate; the sample uses the uppercase form.
     */
    @SerializedName(value = "url", alternate = {"URL"})
    private String url;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return text;
    }

    public void setDescription(String description) {
        this.text = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreationDate() {
        // createdAt holds seconds as a string. Integer.valueOf parses it, and the 1000L factor
        // widens the value to long before multiplying, so 1525082567 becomes 1525082567000 ms
        // without int overflow. A null or non-numeric value throws NumberFormatException, and the
        // pattern uses the default locale and time zone.
        return new SimpleDateFormat("dd MMM HH:mm")
                .format(new Date(Integer.valueOf(createdAt) * 1000L));
    }

    public void setCreationDate(String creationDate) {
        this.createdAt = creationDate;
    }

    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getId() {
        return postId;
    }

    public void setId(Integer id) {
        this.postId = id;
    }
}
