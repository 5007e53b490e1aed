/*
 * Drops each combatant in group from 400 pixels above onto its battle position along a parabola,
 * while every other unit stays still. update writes the falling position into each moving
 * combatant's x and y. drawContent paints the stationary units first and the group last, so the
 * falling units appear on top. positionMap holds the start positions taken in the constructor.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.CanvasPainter;
import app.game.view.Position;
import app.game.view.Truncator;
import app.game.view.SyncList;
import app.game.view.SyncMap;
import jp.ne.valrevex.android.game.sorairo_garden.party.ArrayConverter;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;

public class MovePhase extends BattleEffect {

    // 移動するユニットごとの開始位置
    private SyncMap<Combatant, Position> positionMap = new SyncMap<>();
    private SyncList<Combatant> group;

    public MovePhase(String commandName, Combatant[] units, Combatant[] enemies,
                     SyncList<Combatant> group) {
        super(commandName, units, enemies);
        this.group = group;
        PhaseScene.initPositions(ArrayConverter.toPartyArray(group), positionMap);
    }

    @Override
    void drawContent(CanvasPainter g) {
        for (int i = 0; i < units.length; i++) {
            // 移動しないユニットだけを描く
            if (!group.contains(units[i])) {
                drawUnit(g, units[i], battle, 0);
            }
        }
        for (int i = 0; i < enemies.length; i++) {
            // 移動しないユニットだけを描く
            if (!group.contains(enemies[i])) {
                drawUnit(g, enemies[i], battle, 0);
            }
        }

        drawUnits(g, ArrayConverter.toPartyArray(group), battle, 0);
    }

    @Override
    void update() {
        for (int i = 0; i < group.size(); i++) {
            Combatant u = group.get(i);
            // y grows by 0.25·time², so at time 40 the unit has fallen exactly 400 and is back at
            // its position.
            Position pos = PhaseScene.interpolatePosition(u, positionMap, time);
            int x = Truncator.truncate(pos.getX());
            int y = Truncator.truncate(pos.getY());
            u.setX(x);
            u.setY(y);
        }
        // The check uses time before the increment, so the landing position at time 40 is written
        // before finish.
        if (PhaseScene.isTimeUp(time++)) {
            finish();
        }
    }

}
