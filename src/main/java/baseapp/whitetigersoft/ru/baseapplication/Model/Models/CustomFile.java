/*
 * File attachment model with server metadata and an optional local java.io.File. Two CustomFile
 * objects that both have ids compare by id, and otherwise only the same instance matches. A
 * CustomFile also counts as equal to a File equal to the one it wraps.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import java.io.File;

public class CustomFile {

    public static final String FILE_TYPE_UNDEFINED = "";
    public static final String FILE_TYPE_DOCUMENT = "document";
    public static final String FILE_TYPE_PHOTO = "image";
    public static final String FILE_TYPE_AUDIO = "audio";
    private Integer fileId;
    private String originalName;
    private int createdAt;
    private String url;
    private String type;
    private String previewUrl;
    private String mimeType;
    private File file;

    public Integer getFileId() {
        return fileId;
    }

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
        // A null type is mapped to the empty string, so callers never receive null.
        return type == null ? "" : type;
    }

    public CustomFile(String url, String fileType) {
        this.url = url;
        this.type = fileType;
    }

    public CustomFile() {
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null ||
                !(obj instanceof CustomFile)) {
            // An argument that isn't a CustomFile matches only when it is a File equal to the
            // wrapped file; a CustomFile with no file never equals a File.
            if (obj == null || !(obj instanceof File)) {
                return false;
            } else if (file != null && file.equals(obj)) {
                return true;
            }
            return false;
        }
        CustomFile comparedFile = (CustomFile) obj;
        // When either side lacks an id, Object.equals applies, so only the same instance matches.
        // Ids are compared with Integer.equals rather than ==, so values outside the boxing cache
        // still match.
        if (comparedFile.getFileId() == null || fileId == null) {

            return super.equals(obj);
        }
        return comparedFile.getFileId().equals(fileId);
    }

    /**
     * By fileId when there is one, else by instance, as equals compares two CustomFile objects.
     */
    @Override
    public int hashCode() {
        return fileId != null ? fileId.hashCode() : super.hashCode();
    }
}
