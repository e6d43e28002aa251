/*
 * Opens SuggestionActivity with an explicit intent; it reads owner.activity at click time, so
 * attachActivity must have run first.
 */
package la.aikan.gamelive;

import android.content.Intent;
import android.view.View;

class SuggestionClickListener implements View.OnClickListener {

    final SettingView owner;

    SuggestionClickListener(final SettingView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.activity, SuggestionActivity.class);
        owner.activity.startActivity(intent);
    }
}
