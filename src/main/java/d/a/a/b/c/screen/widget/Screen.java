/*
 * A base screen. It keeps a list of widgets that it registers with the scene, a frame counter, and
 * the current and queued row and column. update applies a pending close, or applies queued row and
 * column changes and then runs the onUpdate hook. setEnabled hides every widget and later restores
 * only those that were visible. Subclasses fill in the empty hooks.
 */
package d.a.a.b.c.screen.widget;

import app.game.entity.GameScene;
import app.game.view.AppRegistry;
import app.game.view.CanvasPainter;
import app.game.view.SyncList;
import app.game.view.Widget;

public class Screen {
    /**
     * Both flags are private and never reassigned here, so setRow does not relayout and sizes
     * always come from the scene's draw size.
     */
    private static boolean relayoutOnRowChange = false;
    private static boolean useBaseDrawSize = false;
    /**
     * Checked at the start of update: the screen then closes on that frame instead of updating.
     */
    protected boolean closeRequested = false;
    protected boolean closed;
    protected int frameCount;
    protected int height;
    /**
     * A value of -1 means no row change is queued. reset and update both set it back to -1.
     */
    protected int pendingRow;
    protected int pendingColumn;
    protected int row;
    protected int column;
    protected SyncList<Widget> widgets = new SyncList<>();
    /**
     * The widgets that were visible when the screen was last disabled. Only these are shown again
     * when it is enabled.
     */
    protected SyncList<Widget> suspendedWidgets = new SyncList<Widget>();
    protected boolean enabled = true;
    protected int width;
    protected GameScene scene;

    public Screen() {
        GameScene host = AppRegistry.getAppHost();
        this.scene = host;
        if (useBaseDrawSize) {
            this.width = this.scene.getBaseDrawWidth();
            this.height = this.scene.getBaseDrawHeight();
            return;
        }
        this.width = this.scene.getDrawWidth();
        this.height = this.scene.getDrawHeight();
    }

    public void relayout() {
        onLayout();
    }

    public void addComponent(Widget widget) {
        this.scene.addElement(widget);
        this.widgets.add(widget);
    }

    /**
     * close removes every widget from the scene and marks the screen closed, which lets
     * ScreenStack.removeClosedScreens drop it.
     */
    public void close() {
        removeAll();
        this.closed = true;
        finalize();
    }

    @Override
    public void finalize() {
    }

    public void reset() {
        this.pendingRow = -1;
        this.pendingColumn = -1;
        onReset();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public boolean onTouchMove(double screenX, double screenY) {
        return false;
    }

    public boolean onTouchDown(double screenX, double screenY, int pointerId) {
        return false;
    }

    public boolean onTouchUp(double screenX, double screenY, int pointerId) {
        return false;
    }

    protected void onReset() {
    }

    protected void onDraw(CanvasPainter canvas) {
    }

    protected void onUpdate() {

    }

    protected void onRowChanged(int newRow) {
    }

    protected void onColumnChanged(int newColumn) {
    }

    protected void onLayout() {
    }

    public void draw(CanvasPainter canvas) {
        onDraw(canvas);
    }

    public void removeAll() {
        // The loop goes backwards because removeComponent deletes from the same list.
        for (int i = this.widgets.size() - 1; i >= 0; i--) {
            removeComponent(this.widgets.get(i));
        }
    }

    public void removeComponent(Widget widget) {
        this.scene.removeElement(widget);
        this.widgets.remove(widget);
    }

    public void resize(int w, int h) {
        if (useBaseDrawSize) {
            this.width = this.scene.getBaseDrawWidth();
            this.height = this.scene.getBaseDrawHeight();
        } else {
            this.width = this.scene.getDrawWidth();
            this.height = this.scene.getDrawHeight();
        }
        relayout();
    }

    public void update() {
        if (this.closeRequested) {
            this.closeRequested = false;
            // The closing frame returns here, so queued changes and onUpdate do not run and
            // frameCount does not advance.
            close();
            return;
        }
        // Apply row/column changes queued since the last frame (-1 means none).
        int nextRow = this.pendingRow;
        if (nextRow != -1) {
            setRow(nextRow);
            this.pendingRow = -1;
        }
        int nextColumn = this.pendingColumn;
        if (nextColumn != -1) {
            setColumn(nextColumn);
            this.pendingColumn = -1;
        }
        onUpdate();
        this.frameCount++;
    }

    public void setEnabled(boolean enabled) {
        // Returning on an unchanged value keeps a second disable from replacing suspendedWidgets
        // with an empty list, which would hide every widget for good.
        if (this.enabled == enabled) {
            return;
        }
        if (enabled) {
            for (int i = this.widgets.size() - 1; i >= 0; i--) {
                Widget widget = this.widgets.get(i);
                if (this.suspendedWidgets.contains(widget)) {
                    widget.setVisible(true);
                }
            }
            this.suspendedWidgets.clear();
            // Restarting the count here means a subclass's frame-based checks start over each time
            // the screen is enabled.
            this.frameCount = 0;
        } else {
            // Remember which widgets were visible so they can be restored when re-enabled.
            this.suspendedWidgets.clear();
            for (int i = this.widgets.size() - 1; i >= 0; i--) {
                Widget widget = this.widgets.get(i);
                if (widget.isVisible()) {
                    this.suspendedWidgets.add(widget);
                }
                widget.setVisible(false);
            }
        }
        this.enabled = enabled;
    }

    public void setRow(int newRow) {
        // The hook runs before row is updated, so it can still read the old row. The column is
        // then reset to 0.
        onRowChanged(newRow);
        this.frameCount = 0;
        this.column = 0;
        this.row = newRow;
        if (relayoutOnRowChange) {
            relayout();
        }
    }

    public void setColumn(int newColumn) {
        onColumnChanged(newColumn);
        this.frameCount = 0;
        this.column = newColumn;
        // Unlike setRow, a column change always relayouts.
        relayout();
    }
}
