/*
 * Supplies a Spinner with three entries built by getProfilesTitles: an "open client profile"
 * label, a person's name, and an "open specialist profile" label. The closed spinner always shows
 * the stored name. The dropdown hides the entry that equals the name, so only the two profile
 * actions can be picked. The name field is set as a side effect of getProfilesTitles, so that
 * method must run before the spinner draws.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;

public class SpinnerProfileAdapter extends BaseAdapter {

    private ArrayList<String> criterions = new ArrayList<>();
    /**
     * Set only by getProfilesTitles; until then the closed view shows no stored name.
     */
    private String name;
    private LayoutInflater layoutInflater;
    private Context context;

    public SpinnerProfileAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCriterions(ArrayList<String> criterions) {
        this.criterions = criterions;
        notifyDataSetChanged();
    }

    public void notifyListSetChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return criterions.size();
    }

    @Override
    public Object getItem(int position) {
        return criterions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, because the entries have no ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position is ignored, so the collapsed spinner shows the same name whichever entry is
        // selected.
        View view = layoutInflater.inflate(R.layout.spinner_item, parent, false);
        ((TextView)view.findViewById(R.id.text_view_spinner_parent_item)).setText(name);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        String criterion = criterions.get(position);
        View view;
        // the entry holding the user's name is hidden from the dropdown
        if (StringHelper.isEquals(criterion, name) == StringHelper.NOT_EQUALS) {
            view = layoutInflater.inflate(R.layout.spinner_item_dropdown, parent, false);
            view.setVisibility(View.VISIBLE);
            ((CheckedTextView)view.findViewById(R.id.text_view_spinner_dropdown_item)).setText(criterion);
        } else {
            // A zero-height view that is GONE keeps the position count unchanged while taking up
            // no space, so the visible rows still line up with their adapter positions.
            view = new TextView(context);
            view.setVisibility(View.GONE);
            ((TextView) view).setHeight(0);
        }
        return view;
    }
    /**
     * Puts the name at index 1, which is the index ChatFragment selects first. Setting that
     * selection chooses the name and runs no profile action.
     */
    public ArrayList<String> getProfilesTitles(String criterionName){
        ArrayList<String> criterionList = new ArrayList<>();
        name = criterionName;
        criterionList.add(App.getInstance().getString(R.string.string_action_open_client_profile));
        criterionList.add(criterionName);
        criterionList.add(App.getInstance().getString(R.string.string_action_open_specialist_profile));
        return criterionList;
    }
}
