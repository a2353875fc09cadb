/*
 * Plain holder for a file reference with its URL and type, built from those two values; the other
 * fields have getters but no setters in this class. The constants give the type strings for
 * photos, documents and audio.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.File;

public class File {
    public static final String FILE_TYPE_PHOTO = "image";
    public static final String FILE_TYPE_DOCUMENT = "document";
    public static final String FILE_TYPE_AUDIO = "audio";
    public static final String FILE_TYPE_UNDEFINED = "";

    public File(String url,String type){
        this.url = url;
        this.type=type;
    }

    private String url;
    private String previewUrl;
    private String type;
    private int createdAt;
    private String originalName;
    private String mimeType;

    public String getOriginalName() {
        return originalName;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        // A null type is returned as an empty string, so callers always get a non-null value.
        if (type == null)
            return "";
        return type;
    }
}
