/*
 * Models one chat message, either text or a file attachment, with sender, chat, incoming flag,
 * status and creation date. getText turns a file message into a display label, and equals and
 * hashCode key a message on chatId plus messageId, which lets the data provider's contains check
 * skip duplicate messages. Instances come from the text or file constructors or from a Parcel via
 * CREATOR.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat;

import android.os.Parcel;
import android.os.Parcelable;

import baseapp.whitetigersoft.ru.baseapplication.Model.File.File;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.BaseModel;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.Date;
import java.util.List;

public class Message extends BaseModel {
    public int messageId;
    public int senderUserId;

    private Date createdAt;
    private String text;
    public File file;

    private User user;
    private Integer isAutoMessage;
    private int isIncoming;
    private int chatId;
    private int status;

    /**
     * getStatus returns the raw int, so callers compare it against these codes.
     */
    public static final int STATUS_SENDED = 10;
    public static final int STATUS_WATCHED = 20;
    public static final int STATUS_DELETED = 30;

    /**
     * A new text message is marked as not automatic; the file constructor leaves isAutoMessage
     * null, which isAutoMessage() later treats as 0.
     */
    public Message(String messageBody) {
        this.text = messageBody;
        this.isAutoMessage = 0;

    }

    public int getStatus() {
        return status;
    }

    public Message(File file) {
        this.file = file;
    }

    public User getUser() {
        return user;
    }

    /**
     * Null is normalised to 0 on the first call and stored back, so only the value 1 counts as
     * automatic.
     */
    public boolean isAutoMessage() {
        if (isAutoMessage == null) {
            isAutoMessage = 0;
        }
        return isAutoMessage == 1;
    }

    public Message(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Only 1 means incoming; 0 or any other value reads as outgoing.
     */
    public boolean isInComing() {
        return (isIncoming == 1);
    }

    /**
     * For a file whose type is audio, document, image or the empty string, returns a fixed label
     * instead of the text, the image label coming from string resources; any other type falls
     * through to the stored text, which may be null for a file message.
     */
    public String getText() {
        if(file != null){
            switch(file.getType()){
                case "audio":
                    return "Голосовое сообщение";
                case "document":
                    return "Документ";
                case "image":
                    return App.getInstance().getString(R.string.string_image);
                case "":
                    return "Неизвестный формат файла";
                default:
                    break;

            }
        }
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public File getFile() {
        return file;
    }

    public int getChatId() {
        return chatId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message message = (Message) o;

        if (chatId != message.chatId) return false;
        // Reduces to messageId equality: when this id is 0 the other must also be 0, otherwise the
        // ids must match. With the chatId check, two messages with id 0 in the same chat count as
        // equal.
        return messageId != 0 ? (messageId == message.messageId) : message.messageId == 0;
    }

    @Override
    public int hashCode() {
        // Hash = 31 * messageId + chatId, the two fields that equals compares.
        int result = messageId;
        result = 31 * result + chatId;
        return result;
    }

    /**
     * Matches on messageId alone, unlike equals, so a message from another chat with the same id
     * also counts; every element of items is treated as a Message.
     */
    public boolean containsInList(List<Object> items) {


        for(Message message : (List<Message>)(Object)items){
            if(message.getMessageId() == this.messageId){
                return true;
            }
        }
        return false;


    }
}
