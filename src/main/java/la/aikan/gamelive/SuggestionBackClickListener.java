/*
 * On click, finishes the held SuggestionActivity, returning to the activity beneath it.
 */
package la.aikan.gamelive;

import android.view.View;

class SuggestionBackClickListener implements View.OnClickListener {

    final SuggestionActivity activity;

    SuggestionBackClickListener(final SuggestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
