/*
 * Text input whose view is built with password masking turned on.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

public class PasswordInput extends TextInput {

    public PasswordInput() {
        super();
        initView(true);
    }

}
