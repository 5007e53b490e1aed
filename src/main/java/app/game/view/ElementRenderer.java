package app.game.view;

public interface ElementRenderer {

	public boolean isVisible();

	public void setVisible(boolean visible);

	public void bind(Element e);

}
