package baseapp.whitetigersoft.ru.baseapplication.Model.MenuItems;

/**
 * A section title row in the menu. It is not clickable.
 */
public class TitleMenuItem {

    private String title;

    public TitleMenuItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
