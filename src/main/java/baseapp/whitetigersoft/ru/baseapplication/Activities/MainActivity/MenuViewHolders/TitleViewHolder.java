/*
 * Holds the single title label of a section-heading row in the menu list, looked up once from the
 * inflated row.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MenuViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class TitleViewHolder extends RecyclerView.ViewHolder {
    private CustomTextView textViewTitle;

    public TitleViewHolder(View itemView) {
        super(itemView);
        textViewTitle = itemView.findViewById(R.id.text_view_title);
    }

    public CustomTextView getTextViewTitle() {
        return textViewTitle;
    }

    /**
     * Only the cached reference changes and the row's layout is left as it is, so a view set here
     * need not be the one on screen.
     */
    public void setTextViewTitle(CustomTextView textViewTitle) {
        this.textViewTitle = textViewTitle;
    }
}
