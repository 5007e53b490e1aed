/*
 * Animates a charged attack in three stages driven by the frame counter time. Stage 0 shows a
 * shrinking glow ring around each user for 60 frames. Stage 1 flies one ball per member of the
 * opposing side from the first user to a row at mid-screen over 24 frames. Stage 2 sends the balls
 * on to their targets over 20 frames, applies the hits at frame 20 and ends from frame 80. update
 * moves the shared currentPos array and the draw methods only read it. savedPositions is filled on
 * the last frame of stage 1 and is read by stage 2.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.Position;
import app.game.view.RadialGradientShader;
import app.game.view.Truncator;
import jp.ne.valrevex.android.game.sorairo_garden.party.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterDrawer;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterPosition;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;

/**
 * チャージ/気合充填フェーズ
 */
public class ChargePhase extends BattleEffect {

    private int[] unitHpChanges;
    private int[] enemyHpChanges;

    // 各光の玉の移動先
    private int[][] destPos;

    /**
     * reflected[i] sends ball i back to units[0] instead of target i; it and countered[i] both add
     * the mirror drawing to that target.
     */
    private boolean[] reflected;
    private boolean[] countered;
    /**
     * Set once in the constructor; a single reflecting target makes every user flash when the
     * strike lands.
     */
    private boolean anyReflected;

    public ChargePhase(String commandName, Combatant[] units, Combatant[] enemies, int[] unitHpChanges,
            int[] enemyHpChanges, boolean[] reflected, boolean[] countered) {
        super(commandName, units, enemies);
        this.unitHpChanges = unitHpChanges;
        this.enemyHpChanges = enemyHpChanges;
        this.reflected = reflected;
        this.countered = countered;
        // One ball per unit on the side opposite the first unit, so ball count follows
        // that side's unit array, not enemies.length.
        Combatant[] sideUnits = (units[0].isPlayerSide() ? battle.getSecondSide() : battle.getFirstSide()).getMembers();
        destPos = new int[sideUnits.length][2];
        currentPos = new int[sideUnits.length][2];
        Position pos = CharacterPosition.getPositionOf(units[0]);
        for (int i = 0; i < destPos.length; i++) {
            // Example: with three balls the row sits at half the battle width, at y = 30, 60 and
            // 90, and every ball starts at the first user's position.
            destPos[i][0] = BattleScene.getBattleX() / 2;
            destPos[i][1] = 30 * (i + 1);
            currentPos[i][0] = Truncator.truncate(pos.getX());
            currentPos[i][1] = Truncator.truncate(pos.getY());
        }
        // anyReflected is true as soon as any entry of reflected is set.
        for (int i = 0; i < reflected.length; i++) {
            if (reflected[i]) {
                anyReflected = true;
                break;
            }
        }
        setStage(0);
        AppRegistry.getAppHost().queueSoundEffect("vol_charge");
    }

    /**
     * Stage 2 drawing: HP numbers and hit flashes stay hidden until frame 20, when update applies
     * the damage, and the balls are drawn only up to that frame.
     */
    private final void drawStrike(CanvasPainter g) {
        boolean landed = 20 <= time;
        for (int i = 0; i < units.length; i++) {
            boolean isFlash = landed && anyReflected;
            drawUnitWithHpChange(g, units[i], battle, isFlash ? 5 : 4,
                    landed ? unitHpChanges[i] : 0);
        }
        // 光の玉はフレームごとに大きさが変わる
        int w = (time & 1) == 1 ? 48 - 4 : 48;
        for (int i = 0; i < enemies.length; i++) {
            // A target that reflected does not flash; through anyReflected the flash goes to the
            // users instead.
            boolean isFlash = landed && !reflected[i];
            int drawMode = isFlash ? 5 : 0;
            drawUnitWithHpChange(g, enemies[i], battle, drawMode, landed ? enemyHpChanges[i] : 0);
            if (countered[i] || reflected[i]) {
                CharacterDrawer.drawMirror(g, enemies[i], reflected[i]);
            }
        }
        if (time <= 20) {
            for (int i = 0; i < currentPos.length; i++) {
                int baseX = currentPos[i][0];
                int baseY = currentPos[i][1];
                ArgbColor[] color = {new ArgbColor(255, 220, 0), new ArgbColor(255, 80, 0)};
                int radius = w / 2;
                float[] position = {0, 1};
                // The gradient runs from the first color at the ball's centre (position 0) to the
                // second at its rim (position 1). The shader is cleared after each fill so later
                // drawing paints without it.
                g.setShader(new RadialGradientShader(baseX, baseY, radius, position, color));
                g.fillOval(baseX - radius, baseY - radius, w, w);
                g.setShader(null);
            }
        }
    }

    /**
     * Stage 0 drawing: the ring around each user shrinks as time rises while its alpha grows
     * toward 255.
     */
    private final void drawCharge(CanvasPainter g) {
        for (int i = 0; i < units.length; i++) {
            drawUnit(g, units[i], battle, 3);
            // Example: at time 30 alpha is 255 * 0.5, truncated to 127.
            int alpha = (int) (255 * (time / (float) 60));
            if (255 < alpha) {
                alpha = 255;
            }
            // 縮んでいく光の輪
            int w = 16 + (8 * (60 - time + 1));

            // The ring is centred on the unit's stored x and y, not on CharacterPosition.
            int baseX = units[i].getX();
            int baseY = units[i].getY();
            ArgbColor[] color = {new ArgbColor(255, 220, 0, alpha), new ArgbColor(255, 80, 0, alpha)};
            // w is the ring's diameter before this halving: at time 1 it is 496 (radius 248), and
            // at time 59 it is 32 (radius 16).
            w /= 2;
            float[] position = {0, 1};

            g.setShader(new RadialGradientShader(baseX, baseY, w, position, color));
            g.fillOval(baseX - w, baseY - w, w * 2, w * 2);
            g.setShader(null);
        }
        for (int i = 0; i < enemies.length; i++) {
            drawUnit(g, enemies[i], battle, 0);
        }
    }

    /**
     * Stage 1 drawing: users in mode 4, targets with their mirror marks, and every ball at
     * currentPos, pulsing between 44 and 48 like the strike.
     */
    private final void drawRelease(CanvasPainter g) {
        for (int i = 0; i < units.length; i++) {
            drawUnit(g, units[i], battle, 4);
        }
        // 光の玉はフレームごとに大きさが変わる
        int w = (time & 1) == 1 ? 48 - 4 : 48;
        for (int i = 0; i < enemies.length; i++) {
            drawUnit(g, enemies[i], battle, 0);
            if (countered[i] || reflected[i]) {
                CharacterDrawer.drawMirror(g, enemies[i], reflected[i]);
            }
        }
        for (int i = 0; i < currentPos.length; i++) {
            int baseX = currentPos[i][0];
            int baseY = currentPos[i][1];
            ArgbColor[] color = {new ArgbColor(255, 220, 0), new ArgbColor(255, 80, 0)};
            int radius = w / 2;
            float[] position = {0, 1};
            g.setShader(new RadialGradientShader(baseX, baseY, radius, position, color));
            g.fillOval(baseX - radius, baseY - radius, w, w);
            g.setShader(null);
        }
    }

    @Override
    void drawContent(CanvasPainter g) {
        // Stage 0 is the charge, 1 the release and 2 the strike; any other value draws nothing.
        switch (stage) {
            case 0:
                drawCharge(g);
                break;

            case 1:
                drawRelease(g);
                break;

            case 2:
                drawStrike(g);
                break;
            default:
                break;
        }
    }

    private int[][] currentPos;
    private int[][] savedPositions;

    @Override
    void update() {
        // time is incremented before the stage checks, so each threshold compares the count for
        // the frame just begun.
        time++;
        switch (stage) {
            case 0:
                if (time == 60) {
                    setStage(1);
                    // Moving to stage 1 stops the charge sound and queues the fire sound.
                    AppRegistry.getSoundPlayer().stopSound("vol_charge");
                    AppRegistry.getAppHost().queueSoundEffect("vol_fire");
                }
                break;

            case 1:
                {
                    // 使い手の位置から集合位置へ光の玉を動かす
                    Position origin = CharacterPosition.getPositionOf(units[0]);
                    for (int i = 0; i < currentPos.length; i++) {
                        // Linear interpolation with the fraction time/24: at time 12 a ball is
                        // halfway between the user and its slot in the row, and at time 24 it
                        // arrives.
                        currentPos[i][0] = Truncator.truncate(origin.getX() + (destPos[i][0] - origin.getX()) * (time / (double) 24));
                        currentPos[i][1] = Truncator.truncate(origin.getY() + (destPos[i][1] - origin.getY()) * (time / (double) 24));
                    }
                }
                if (time == 24) {
                    // (1)光の玉の現在位置を記録
                    // (2)各対象の位置を新しい移動先とする
                    savedPositions = new int[destPos.length][2];
                    for (int i = 0; i < savedPositions.length; i++) {
                        savedPositions[i][0] = currentPos[i][0];
                        savedPositions[i][1] = currentPos[i][1];
                    }
                    Position position;
                    try {
                        for (int i = 0; i < destPos.length; i++) {
                            // With a single enemy every ball heads to that one target, or to the
                            // user when reflected[0] is set.
                            if (enemies.length == 1) {
                                position = CharacterPosition.getPositionOf(reflected[0] ? units[0] : enemies[0]);
                            } else {
                                // Here reflected and enemies are read by ball index, so they need
                                // at least as many entries as there are balls.
                                position = CharacterPosition.getPositionOf(reflected[i] ? units[0] : enemies[i]);
                            }
                            destPos[i][0] = Truncator.truncate(position.getX());
                            destPos[i][1] = Truncator.truncate(position.getY());
                        }
                    } catch (Exception e) {
                        System.out.println("" + this.destPos.length + " " + this.reflected.length + " " + enemies.length);
                        e.printStackTrace();
                    }
                    // The return skips the break; stage 2 starts its own frame count with
                    // setStage.
                    setStage(2);
                    return;
                }

                break;

            case 2:
                {
                    if (time < 20) {
                        // 記録した位置から移動先へ光の玉を動かす
                        for (int i = 0; i < currentPos.length; i++) {
                            // The same interpolation over 20 frames, starting from the snapshot;
                            // for example, at time 10 each ball is halfway to its target.
                            currentPos[i][0] = Truncator.truncate(savedPositions[i][0] + (destPos[i][0] - savedPositions[i][0]) * (time / (double) 20));
                            currentPos[i][1] = Truncator.truncate(savedPositions[i][1] + (destPos[i][1] - savedPositions[i][1]) * (time / (double) 20));
                        }
                    }
                    if (time == 20) {
                        // ダメージパーティクル
                        addDamageParticles(units, unitHpChanges);
                        addDamageParticles(enemies, enemyHpChanges);
                        playHitSound(units, enemies, unitHpChanges, enemyHpChanges);
                    }
                    if (80 <= time) {
                        // The phase ends only after frame 80 and only when areFallingUnitsGone
                        // reports true.
                        if (areFallingUnitsGone(units, enemies, unitHpChanges, enemyHpChanges)) {
                            finish();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

}
