/*
 * Dropdown spinner over the given tags that uses the app's own layouts for the shown item and for
 * the dropdown rows.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import app.game.view.DropdownSpinner;

import jp.ne.valrevex.android.game.sorairo_garden.R;

public class CustomSpinner extends DropdownSpinner {
    public CustomSpinner(String[] tags) {
        super(tags, R.layout.my_custom_spinner_item, R.layout.my_custom_spinner_dropdown_item);
    }
}
