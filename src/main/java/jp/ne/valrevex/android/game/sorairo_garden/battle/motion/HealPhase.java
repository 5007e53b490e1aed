package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.RadialGradientShader;
import app.game.view.Truncator;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterDrawer;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;

/**
 * ヒール/回復フェーズ
 */
public class HealPhase extends BattleEffect {
    private int[] baseValues;
    private int[] deltas;
    private boolean[] dead;
    private boolean[] guarded;

    public HealPhase(String effectType, Combatant[] convert, Combatant[] enemyUnits, int[] baseValues,
                     int[] deltas, boolean[] dead, boolean[] guarded) {
        super(effectType, convert, enemyUnits);
        this.baseValues = baseValues;
        this.deltas = deltas;
        this.dead = dead;
        this.guarded = guarded;
        AppRegistry.getAppHost().queueSoundEffect("vol_heal");
    }

    private final void drawRing(CanvasPainter g) {
        if (enemies[0] != units[0]) {
            for (int i = 0; i < enemies.length; i++) {
                drawUnit(g, enemies[i], battle, 0);
                // 防御と死亡の表示は別陣営のときだけ
                if (enemies[i].isPlayerSide() != units[0].isPlayerSide()) {
                    if (guarded[i] || dead[i]) {
                        CharacterDrawer.drawMirror(g, enemies[i], dead[i]);
                    }
                }
            }
        }
        for (int i = 0; i < units.length; i++) {
            drawUnit(g, units[i], battle, 3);
            // Alpha falls from 255 at time 0 to 0 at time 60; past 60 it goes negative and the
            // ring is skipped.
            int alpha = Truncator.truncate(255 * (1 - time / (float) 60));
            if (alpha >= 0) {
                // 広がっていく光の輪
                int w = 16 + (8 * time);

                // The unit's max HP and max MP fields are used here as its screen x and y.
                int baseX = units[i].getMaxHp();
                int baseY = units[i].getMaxMp();
                w /= 2;
                ArgbColor[] color = {new ArgbColor(255, 255, 255, alpha), new ArgbColor(255, 255, 30, alpha)};
                float[] position = {0, 1};
                g.setShader(new RadialGradientShader(baseX, baseY, w, position, color));
                g.fillOval(baseX - w, baseY - w, w * 2, w * 2);
                g.setShader(null);
            }
        }
    }

    private final void drawFlash(CanvasPainter g) {
        if (enemies[0] != units[0]) {
            for (int i = 0; i < units.length; i++) {
                // A negative base value selects mode 5 instead of 4 for the casting units.
                int drawMode = baseValues[i] < 0 ? 5 : 4;
                // Numbers stay hidden as zero until the rings have finished shrinking at time 60.
                drawUnitWithHpChange(g, units[i], battle, drawMode, 60 <= time ? baseValues[i] : 0);
                // Only dead[0] is checked here, so the rings around the casters follow the first
                // target's dead flag.
                if (time < 60 && dead[0]) {
                    int alpha = Truncator.truncate(255 * (time / (float) 60));
                    if (255 < alpha) {
                        alpha = 255;
                    }
                    // 縮んでいく光の輪
                    int w = 16 + (8 * (60 - time + 1));

                    int baseX = units[i].getMaxHp();
                    int baseY = units[i].getMaxMp();
                    w /= 2;
                    ArgbColor[] color = {new ArgbColor(255, 255, 255, alpha), new ArgbColor(255, 255, 30, alpha)};
                    float[] position = {0, 1};
                    g.setShader(new RadialGradientShader(baseX, baseY, w, position, color));
                    g.fillOval(baseX - w, baseY - w, w * 2, w * 2);
                    g.setShader(null);
                }
            }
        }
        for (int i = 0; i < enemies.length; i++) {
            // Dead targets keep mode 0; otherwise a negative delta shows mode 5 and a non-negative
            // one mode 2.
            int drawMode = dead[i] ? 0 : deltas[i] < 0 ? 5 : 2;
            drawUnitWithHpChange(g, enemies[i], battle, drawMode, 60 <= time ? deltas[i] : 0);
            // 防御と死亡の表示は別陣営のときだけ
            if (enemies[i].isPlayerSide() != units[0].isPlayerSide()) {
                if (guarded[i] || dead[i]) {
                    CharacterDrawer.drawMirror(g, enemies[i], dead[i]);
                }
            }
            if (time < 60) {
                if (!dead[i]) {
                    int alpha = Truncator.truncate(255 * (time / (float) 60));
                    if (255 < alpha) {
                        alpha = 255;
                    }
                    // 縮んでいく光の輪
                    int w = 16 + (8 * (60 - time + 1));

                    int baseX = enemies[i].getMaxHp();
                    int baseY = enemies[i].getMaxMp();
                    w /= 2;
                    ArgbColor[] color = {new ArgbColor(255, 255, 255, alpha), new ArgbColor(255, 255, 30, alpha)};
                    float[] position = {0, 1};
                    g.setShader(new RadialGradientShader(baseX, baseY, w, position, color));
                    g.fillOval(baseX - w, baseY - w, w * 2, w * 2);
                    g.setShader(null);
                }
            }

        }
    }

    @Override
    void drawContent(CanvasPainter g) {
        switch (startTime) {
            case 0:
                drawRing(g);
                break;

            case 1:
                drawFlash(g);
                break;

            default:
                break;
        }
    }

    @Override
    void update() {
        time++;
        switch (startTime) {
            case 0:
                // Stage 0 lasts exactly 60 frames before switching to the flash stage.
                if (time == 60) {
                    setStage(1);
                }
                break;

            case 1:
                {
                    // Particles and the hit sound fire once, at frame 50 of stage 1.
                    if (time == 50) {
                        // ダメージパーティクル
                        addDamageParticles(units, baseValues);
                        addDamageParticles(enemies, deltas);
                        playHitSound(units, enemies, baseValues, deltas);
                    }
                    // From frame 80 the phase ends when the first delta is positive or a lethal
                    // hit occurred; otherwise it keeps waiting.
                    if (80 <= time) {
                        boolean isFinished = deltas[0] > 0;
                        isFinished = isFinished || areFallingUnitsGone(units, enemies, baseValues, deltas);
                        if (isFinished) {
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
