/*
 * Declares a checked flag with a getter and setter, and binding to a RadioGroup.
 */
package app.game.view;

public interface ElementRenderer {

	public boolean isChecked();

	public void setChecked(boolean checked);

	public void bind(RadioGroup group);

}
