/*
 * Holds one country row and looks up its name and phone-code text views once, when the row is
 * created, so CountriesAdapter can fill them on every bind without searching the view again.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.ChooseCountryActivity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import baseapp.whitetigersoft.ru.baseapplication.R;

public class CountryViewHolder extends RecyclerView.ViewHolder {

    private TextView textViewCountryName;
    private TextView textViewCountryCode;

    public CountryViewHolder(View view) {
        super(view);

        textViewCountryName = view.findViewById(R.id.text_view_country_name);
        textViewCountryCode = view.findViewById(R.id.text_view_country_code);
    }

    public TextView getTextViewCountryCode() {
        return textViewCountryCode;
    }

    public TextView getTextViewCountryName() {
        return textViewCountryName;
    }
}
