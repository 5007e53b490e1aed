/*
 * Holds a SyncList of Layer entities and hands out that same list from getEntities, so callers
 * share and change it. The drawing, update, resize and finalize hooks are all empty here.
 */
package app.game.entity;

import app.game.view.CanvasPainter;
import app.game.view.SyncList;

public class EntityLayer {
    protected SyncList<Layer> entities = new SyncList<Layer>();

    public void drawLayer(CanvasPainter painter, int x, int y, int width, int height) {
    }

    public SyncList<Layer> getEntities() {
        return this.entities;
    }
    
    public void onViewChanged(int width, int height) {
    }

    public void update(int stage, int tick) {
    }
    
    public void drawBackground(CanvasPainter painter, int tick) {
    }
    
    public void drawForeground(CanvasPainter painter, int tick) {
    }
    
    public void drawOverlay(CanvasPainter painter, int tick) {
    }
    
    @Override
    public void finalize() {
    }
}
