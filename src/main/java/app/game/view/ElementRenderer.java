package app.game.view;

public interface ElementRenderer {

	public boolean isVisible3();

	public void setVisible2(boolean visible);

	public void bind(RadioGroup e);

}
