/*
 * Models a chat as shown in a list: title, update time, the other user, unread count, last message
 * and image. Instances come from the no-argument constructor or from a Parcel through CREATOR,
 * which hands the Parcel to the BaseModel constructor. Identity rests only on chatId.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat;

import android.os.Parcel;
import android.os.Parcelable;

import baseapp.whitetigersoft.ru.baseapplication.Model.Models.BaseModel;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;

public class Chat extends BaseModel {

    private String title;
    private String updatedAt;
    private User interlocutor;
    private int chatId;
    private int unreadMessageCount;
    private Message lastMessage;
    private String image;

    /**
     * Passes the Parcel straight to BaseModel; this class reads no field itself.
     */
    public Chat(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    public Chat() {
        
    }

    public String getTitle() {
        return title;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getChatId() {
        return chatId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public String getImage() {
        return image;
    }

    /**
     * The only setter, so a local change of the unread count keeps the same chat, which stays
     * equal to its old copy because equality ignores this field.
     */
    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public User getInterlocutor() {
        return interlocutor;
    }

    @Override
    public boolean equals(Object obj) {
        // Exact class match, so a subclass instance never equals a Chat; two chats with the same
        // chatId are equal even if title or counts differ, and hashCode returns chatId to stay
        // consistent with this.
        if(obj == null || obj.getClass() != Chat.class) return false;

        return ((Chat)obj).chatId == this.chatId;
    }

    @Override
    public int hashCode() {
        return chatId;
    }
}
