/*
 * An entity that owns a list of child entities and drives their life cycle along with its own.
 * Each update prunes dead children and non-persistent children that are out of view, updates the
 * survivors, and then updates itself. Rendering draws the group first and its children over it.
 * The group counts as dead only once it is dead itself and has no children left.
 */
package app.game.entity;

import app.game.view.CanvasPainter;
import app.game.view.SyncList;

public class WidgetGroup extends GameEntity {
    protected SyncList<GameEntity> children = new SyncList<>();

    public WidgetGroup(double posX, double posY, int spriteAnchor) {
        super(posX, posY, spriteAnchor);
    }

    @Override
    public void update(SyncList<Layer> layers) {
        // The loop walks backwards so that removing the child at index i does not shift any child
        // not yet visited.
        for (int i = this.children.size() - 1; i >= 0; i--) {
            GameEntity child = this.children.get(i);
            if (child != null) {
                // A persistent child is kept even when it is outside the view. It is removed only
                // once it is dead.
                if (child.isDead() || (!child.persistent && child.isOutsideView())) {
                    child.kill();
                    this.children.remove(child);
                } else {
                    child.update(layers);
                }
            }
        }
        // The group's own update runs after its children have been pruned and updated.
        super.update(layers);
    }

    @Override
    public void render(CanvasPainter canvas) {
        super.render(canvas);
        renderChildren(canvas);
    }

    public void clearChildren() {
        for (int i = this.children.size() - 1; i >= 0; i--) {
            GameEntity child = this.children.get(i);
            if (child != null) {
                child.kill();
            }
        }
        this.children.clear();
    }

    public void renderChildren(CanvasPainter canvas) {
        // Children are painted from last to first, so the child at index 0 is drawn last and ends
        // up on top.
        for (int i = this.children.size() - 1; i >= 0; i--) {
            GameEntity child = this.children.get(i);
            if (child != null) {
                child.render(canvas);
            }
        }
    }

    @Override
    public void finalize() {
        clearChildren();
        super.finalize();
    }

    @Override
    public boolean isDead() {
        // A dead group with children left stays alive until later updates have removed every
        // child.
        if (super.isDead() && this.children.size() == 0) {
            return true;
        }
        return false;
    }
}
