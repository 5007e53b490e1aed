/*
 * A stack of screens where only the top one receives touches, drawing and updates. Pushing a
 * screen disables the current top. Removing the top re-enables the screen below it. Exceptions
 * from screens are caught: most are ignored, while hasClosedScreen and removeClosedScreens log
 * them. The list is a synchronized list, so each single call is synchronized, but a loop that
 * reads the size and then an index is not atomic.
 */
package d.a.a.b.c.screen.widget;

import app.game.view.AppRegistry;
import app.game.view.CanvasPainter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScreenStack {
    protected List<Screen> screens = Collections.synchronizedList(new ArrayList<>());

    /**
     * Screens are closed from top to bottom. An exception stops the loop, but the list is still
     * cleared, so any screens not yet closed are dropped without being closed.
     */
    public void closeAll() {
        try {
            for (int i = this.screens.size() - 1; i >= 0; i--) {
                if (!this.screens.get(i).isClosed()) {
                    this.screens.get(i).close();
                }
            }
        } catch (Exception e) {
        }
        this.screens.clear();
    }

    /**
     * Returns null on an empty stack. The touch, draw and update methods check the size themselves
     * instead.
     */
    public Screen top() {
        if (this.screens.size() == 0) {
            return null;
        }
        return this.screens.get(this.screens.size() - 1);
    }

    public boolean hasScreens() {
        if (this.screens.size() != 0) {
            return true;
        }
        return false;
    }

    public boolean hasClosedScreen() {
        try {
            for (int i = this.screens.size() - 1; i >= 0; i--) {
                if (this.screens.get(i).isClosed()) {
                    return true;
                }
            }
        } catch (Exception e) {
            AppRegistry.getAppHost().logError(e);
        }
        return false;
    }

    /**
     * A screen below the top never sees the touch. An exception from the top screen is reported as
     * not consumed.
     */
    public boolean touchMove(double screenX, double screenY) {
        if (this.screens.size() != 0) {
            try {
                if (this.screens.get(this.screens.size() - 1).onTouchMove(screenX, screenY)) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public boolean touchDown(double screenX, double screenY, int pointerId) {
        if (this.screens.size() != 0) {
            try {
                if (this.screens.get(this.screens.size() - 1).onTouchDown(screenX, screenY, pointerId)) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public boolean touchUp(double screenX, double screenY, int pointerId) {
        if (this.screens.size() != 0) {
            try {
                if (this.screens.get(this.screens.size() - 1).onTouchUp(screenX, screenY, pointerId)) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public void drawTop(CanvasPainter canvas) {
        if (this.screens.size() != 0) {
            try {
                this.screens.get(this.screens.size() - 1).draw(canvas);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Screens are matched by identity. Only removing the top screen re-enables the one below.
     * Removing a lower screen just disables it.
     */
    public boolean removeScreen(Screen screen) {
        for (int i = this.screens.size() - 1; i >= 0; i--) {
            try {
                if (this.screens.get(i) == screen) {
                    if (i == this.screens.size() - 1 && i > 0) {
                        this.screens.get(i - 1).setEnabled(true);
                    }
                    screen.setEnabled(false);
                    this.screens.remove(i);
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public void removeClosedScreens() {
        try {
            for (int i = this.screens.size() - 1; i >= 0; i--) {
                if (this.screens.get(i).isClosed()) {
                    this.screens.remove(i);
                }
            }
            // Re-enabling the new top has no effect if it is already enabled, because
            // Screen.setEnabled returns early on an unchanged value.
            if (this.screens.size() != 0) {
                this.screens.get(this.screens.size() - 1).setEnabled(true);
            }
        } catch (Exception e) {
            AppRegistry.getAppHost().logError(e);
        }
    }

    /**
     * Every screen is resized, not only the top one, so hidden screens are already laid out when
     * they become the top again.
     */
    public void resizeAll(int w, int h) {
        try {
            for (int i = this.screens.size() - 1; i >= 0; i--) {
                this.screens.get(i).resize(w, h);
            }
        } catch (Exception e) {
        }
    }

    public void update() {
        if (this.screens.size() != 0) {
            try {
                this.screens.get(this.screens.size() - 1).update();
            } catch (Exception e) {
            }
        }
    }

    public void pushScreen(Screen screen) {
        if (this.screens.size() != 0) {
            // The old top is disabled before the new screen is enabled, so its visible widgets are
            // saved and hidden first.
            this.screens.get(this.screens.size() - 1).setEnabled(false);
        }
        screen.setEnabled(true);
        this.screens.add(screen);
    }
}
