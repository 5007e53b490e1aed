/*
 * Runs the battle-start scene in two steps. Step 0 drops every member of both sides from 400 above
 * onto their positions over 40 frames, and step 1 switches each unit's draw mode after a delay
 * based on its level. onUpdate moves between the steps by frameCount, and close runs the turn
 * manager and starts the turn of the active unit's side. MovePhase uses interpolatePosition,
 * initPositions and isTimeUp too, so both falls follow the same curve and timing.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.AppRegistry;
import app.game.view.CanvasPainter;
import app.game.view.Position;
import app.game.view.Truncator;
import app.game.view.SyncMap;
import jp.ne.valrevex.android.game.sorairo_garden.party.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterHelper;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterPosition;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;
import jp.ne.valrevex.android.game.sorairo_garden.party.TurnManager;

/**
 * 戦闘フェイズシーン
 */
public class PhaseScene extends StageEffectBase {

    /**
     * Returns a new position that keeps x and sets y to start + 0.25·time²; for example, time 20
     * adds 100.
     */
    static Position interpolatePosition(Combatant c, SyncMap<Combatant, Position> positionMap, int time) {
        Position p = positionMap.get(c);
        int x = Truncator.truncate(p.getX());
        //放物線に沿って落とす
        int y = Truncator.truncate(p.getY() + 0.5 * 0.5 * time * time);
        return new Position(x, y);
    }

    // 開始位置を現在位置の400上に置く
    static void initPositions(Combatant[] units, SyncMap<Combatant, Position> map) {
        for (int i = 0; i < units.length; i++) {
            Position p = CharacterPosition.getPositionOf(units[i]);
            int y = Truncator.truncate(p.getY() - 400f);
            map.put(units[i], new Position(p.getX(), y));
        }
    }

    /**
     * Start positions for both sides, filled by onReset and keyed by combatant.
     */
    private SyncMap<Combatant, Position> positionMap = new SyncMap<>();

    public PhaseScene(BattleScene t) {
        super(t);
        reset();
    }

    static boolean isTimeUp(int time) {
        return 40 <= time;
    }

    /**
     * Draws from the last index down to 0, so lower-index units are painted over higher ones.
     */
    private void drawUnits(CanvasPainter g, int frameCount, TurnManager t, Combatant[] units) {
        for (int i = units.length - 1; 0 <= i; i--) {
            Combatant u = units[i];
            int drawMode;

            if (getStep() == 0) {
                // Units show mode 0 while falling and mode 1 from frame 40.
                drawMode = this.frameCount < 40 ? 0 : 1;
            } else {
                // レベルに応じて表示の切り替えを遅らせる
                int stayFrame = u.getLevel() * 4;
                // Example: a level 5 unit keeps mode 1 for the first 20 frames of step 1 and then
                // switches to mode 2.
                if (frameCount < stayFrame) {
                    drawMode = 1;
                } else {
                    drawMode = 2;
                }
            }

            Position p;
            // From frame 40, and throughout step 1, the unit is drawn at its actual battle
            // position.
            if (getStep() == 0 && !isTimeUp(frameCount)) {
                p = interpolatePosition(u, positionMap, frameCount);
            } else {
                p = CharacterPosition.getPositionOf(u);
            }
            int x = Truncator.truncate(p.getX());
            int y = Truncator.truncate(p.getY());
            // Units still above the top edge (negative y) are skipped.
            if (0 <= y) {
                CharacterHelper.drawCharacter(g, u, t, drawMode, 255, x, y);
            }
        }
    }

    @Override
    public void setStep(int step) {
        super.setStep(step);
        // Resetting frameCount makes each step time itself from zero.
        frameCount = 0;
    }

    @Override
    public void close() {
        closed = true;
        // executeTurns runs before getActiveUnit is read, so the side passed to startTurn comes
        // from the manager's state after that call.
        getStage().getTurnManager().executeTurns();
        boolean myTurn = getStage().getTurnManager().getActiveUnit().isPlayerSide();
        getStage().startTurn(myTurn);
    }

    @Override
    protected void onReset() {
        TurnManager t = getStage().getTurnManager();
        // Each member's start is its current battle position moved 400 up.
        initPositions(t.getFirstSide().getMembers(), positionMap);
        initPositions(t.getSecondSide().getMembers(), positionMap);
    }

    @Override
    protected void onDraw(CanvasPainter g) {
        int f = frameCount;
        TurnManager t = getStage().getTurnManager();
        Combatant[] units = t.getFirstSide().getMembers();
        drawUnits(g, f, t, units);
        units = t.getSecondSide().getMembers();
        drawUnits(g, f, t, units);
    }

    @Override
    protected void onUpdate() {
        switch (getStep()) {
            case 0:
                // Step 0 runs for over 80 frames, step 1 for over 120 more, then the scene
                // closes.
                if (80 < frameCount) {
                    setStep(1);
                    AppRegistry.getAppHost().queueSoundEffect("vol_kansei");
                }
                break;

            case 1:
                if (120 < frameCount) {
                    close();
                }
                break;

            default:
                break;
        }
    }

}
