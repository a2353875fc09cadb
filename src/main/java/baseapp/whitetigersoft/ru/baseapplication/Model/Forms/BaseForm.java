package baseapp.whitetigersoft.ru.baseapplication.Model.Forms;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the errors of the last attempt in the order they were added.
 */
public class BaseForm {

    private List<String> errors = new ArrayList<>();

    /**
     * Clears the errors of the previous attempt. Subclasses call it first and then do their checks.
     */
    public Boolean validate() {
        errors.clear();
        return true;
    }

    public void addError(String error) {
        errors.add(error);
    }

    /**
     * "" when there is no error.
     */
    public String getFirstError() {
        return errors.isEmpty() ? "" : errors.get(0);
    }
}
