/*
 * The base for on-screen elements. It holds a box (left, top, width, height), visibility and
 * enabled flags, and an optional platform View. While a view is attached, each change of size or
 * position calls the host's addElement again, and showing or hiding adds or removes the widget;
 * view state changes are posted to the UI thread. render calls draw only when the widget is
 * visible. layoutRow centres a row of widgets on a point.
 */
package app.game.view;

import android.view.View;

public class Widget {
    
    public static void layoutRow(int centerX, int centerY, int betweenWidth, SyncList<Widget> elements) {
        
        int totalWidth = -betweenWidth;
        // Only gaps between elements are counted, so n elements add n-1 gaps. Widths 10, 20 and a
        // gap of 5 give a total of 35. A null slot adds neither, as in the loop below.
        for (int i = elements.size() - 1; i >= 0; --i) {            
            if (elements.get(i) != null) totalWidth += elements.get(i).getWidth() + betweenWidth;
        }
        // This is the row's left edge. With widths 10 and 20, a gap of 5 and a centre of 100, the
        // start is 83, the first widget is centred at 88 and the second at 108.
        int startX = centerX - totalWidth / 2;
        for (int i = 0; i < elements.size(); ++i) {
            Widget el = elements.get(i);
            if (el != null) {
                el.centerAt(startX + el.getWidth() / 2, centerY);
                startX += el.getWidth() + betweenWidth;
            }        
        }            
    }
    
    protected int width;
    protected int height;
    protected int left;
    protected int top;
    /**
     * Copied from the static defaultVisible when each instance is made, so changing defaultVisible
     * affects only widgets created afterwards.
     */
    protected boolean visible = defaultVisible;
    protected boolean enabled = true;
    protected View view;
    protected static boolean defaultVisible = true;

    public Widget() {
        
    }
    
    public int getHeight() {
        return height;
    }

    public View getView() {
        return view;
    }

    public int getWidth() {
        return width;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }
        
    public void update() {
        
    }
    
    protected void draw(CanvasPainter painter) {
        
    }
    
    public void render(CanvasPainter painter) {
        // Only visibility is checked; a disabled widget is still drawn.
        if (!visible) return;
        draw(painter);
    }
    
    /**
     * The colour is set on the calling thread, unlike the other view setters, which post to the UI
     * thread.
     */
    public void setBackground(final ArgbColor color) {
        if (view != null) {                        
            view.setBackgroundColor(color.getArgb());
        }        
    }

    public void centerAt(int x, int y) {
        // Uses integer halves: a 15-wide widget centred at x 100 gets left 93.
        setPosition(x - width / 2, y - height / 2);
    }

    /**
     * Returns whether the flag changed, but posts the view update even when it did not.
     */
    public boolean setEnabled(final boolean enabled) {
        boolean changed = this.enabled != enabled;
        this.enabled = enabled;
        if (view != null) {
            AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable () {
                @Override public void run () {
                    view.setEnabled(enabled);
                }
            });            
        }
        return changed;
    }
    
    public void setHeight(int height) {
        this.height = height;
        if (view != null) {
            // addElement is called on every change while a view is attached, even when the widget
            // is hidden.
            AppRegistry.getAppHost().addElement(this);
        }
    }
    
    /**
     * Applies the current visible and enabled flags to the new view on the UI thread; it does not
     * call addElement itself.
     */
    protected void setView(View view) {        
        this.view = view;
        AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable () {
            @Override public void run () {
                Widget.this.view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                Widget.this.view.setEnabled(enabled);
            }
        });
    }
    
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (view != null) {
            AppRegistry.getAppHost().addElement(this);
        }
    }
    
    public boolean setVisible(final boolean visible) {
        boolean changed = this.visible != visible;
        this.visible = visible;
        // Only a real change touches the host and the view: true adds the widget, false removes
        // it, and the new visibility is posted to the UI thread.
        if (changed && view != null) {
            GameView host = AppRegistry.getAppHost();
            if (visible) {
                host.addElement(this);
            }
            else {
                host.removeElement(this);
            }
            AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable () {
                @Override public void run () {
                    view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            });            
        }
        return changed;
    }
    
    public void setWidth(int width) {
        this.width = width;
        if (view != null) {
            AppRegistry.getAppHost().addElement(this);
        }
    }
    
    public void setLeft(int x) {
        this.left = x;
        if (view != null) {
            AppRegistry.getAppHost().addElement(this);
        }
    }
    
    /**
     * Sets both coordinates before a single addElement call.
     */
    public void setPosition(int x, int y) {
        this.left = x;
        this.top = y;
        if (view != null) {
            AppRegistry.getAppHost().addElement(this);
        }
    }
    
    public void setTop(int y) {
        this.top = y;
        if (view != null) {
            AppRegistry.getAppHost().addElement(this);
        }
    }    

    
}
