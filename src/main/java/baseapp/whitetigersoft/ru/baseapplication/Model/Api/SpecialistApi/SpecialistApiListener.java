/*
 * Callback base for SpecialistApi whose onSpecialistsLoaded does nothing by default, so callers
 * override only what they handle.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.SpecialistApi;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Specialist;

import java.util.List;

public class SpecialistApiListener extends BaseApiListener{
    public void onSpecialistsLoaded(List<Specialist> specialists){}
}
