package app.game.view;

/**
 * Group of mutually exclusive items.
 */
public class RadioGroup {

    private SyncList<ElementRenderer> items;

    public RadioGroup() {
        this.items = new SyncList<ElementRenderer>();
    }

    public void add(ElementRenderer entity) {
        items.add(entity);
        entity.bind(this);
        // Keeps only the first checked item after each add.
        this.select(null);
    }

    /** Unselects all items except w, or except the first selected one if
     * w is null. */
    public void select(ElementRenderer w) {
        // With null, the first checked item wins; with none checked nothing changes.
        if (w == null) {
            for (int i = 0; i < items.size(); i++)
                if (items.get(i).isChecked()) {
                    w = items.get(i);
                    break;
                }
            if (w == null)
                return;
        }
        for (int i = 0; i < items.size(); i++)
            if (items.get(i) != w)
                items.get(i).setChecked(false);
    }
}
