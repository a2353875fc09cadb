/*
 * Binds the loaded countries to rows that show name and phone code, and highlights the row whose
 * name matches the selected country. The activity fills it through addList, which replaces the
 * whole list, and reads taps back through getCountry.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.ChooseCountryActivity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Country;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;

public class CountriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Country> countryList;
    private Country selectedCountry;

    public CountriesAdapter(){
        countryList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View view = layoutInflater.inflate(R.layout.country_item, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CountryViewHolder.
        CountryViewHolder countryViewHolder = (CountryViewHolder) viewHolder;
        configureCountryItem(countryViewHolder, position);
    }

    @Override
    public int getItemCount() {
        return countryList.size();
    }

    public void setSelectedCountry(Country currentCountry){
        this.selectedCountry = currentCountry;
    }

    public Country getCountry(int position){
        // With an empty list size()-1 is -1, so every position yields null instead of an
        // exception.
        if (position >= 0 && position <= countryList.size()-1)
            return countryList.get(position);
        return null;
    }

    public void addList(ArrayList<Country> countries){
        // Clearing before adding makes each call a full replacement rather than an append;
        // notifyDataSetChanged then redraws all rows.
        countryList.clear();
        countryList.addAll(countries);
        notifyDataSetChanged();
    }

    private void configureCountryItem(CountryViewHolder holder, int position) {
        Country country = countryList.get(position);

        holder.getTextViewCountryName().setText(country.getName());
        holder.getTextViewCountryCode().setText(country.getPhoneCode());

        // Matching is by name only; the else branch is needed because recycled rows keep the
        // background of the country they showed before.
        if (selectedCountry != null && country.getName().equals(this.selectedCountry.getName())){
            holder.itemView.setBackgroundColor(App.getInstance().getColor(R.color.colorPrimaryText));
        } else {
            holder.itemView.setBackgroundColor(App.getInstance().getColor(R.color.colorWhite));
        }
    }
}
