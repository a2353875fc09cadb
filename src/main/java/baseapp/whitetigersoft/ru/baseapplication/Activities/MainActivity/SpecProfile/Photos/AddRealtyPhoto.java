package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.Photos;

/**
 * Класс для индентификации картинки которая нужна для того чтобы добавить фотки
 */
public class AddRealtyPhoto {
}
