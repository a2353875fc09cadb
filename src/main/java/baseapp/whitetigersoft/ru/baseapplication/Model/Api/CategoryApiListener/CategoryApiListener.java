/*
 * Callback type for CategoryApi that adds category-list and service-list hooks with empty default
 * bodies to BaseApiListener, so callers override only what they need.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.CategoryApiListener;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Category;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Service;

import java.util.List;

public class CategoryApiListener extends BaseApiListener{
    public void onCategoriesLoaded(List<Category> categories){

    }

    public void onServicesLoaded(List<Service> services) {

    }
}
