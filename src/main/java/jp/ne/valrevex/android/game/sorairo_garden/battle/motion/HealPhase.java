/*
 * Animates a healing skill in two stages counted by time. Stage 0 draws an expanding, fading ring
 * around each caster for 60 frames. Stage 1 draws shrinking rings onto targets that do not
 * reflect, and onto the casters when the first target reflects. It spawns particles and the hit
 * sound at frame 50 and reveals HP numbers from frame 60. When the first target is units[0]
 * itself, stage 0 skips its target loop and stage 1 skips its caster loop, so that unit is drawn
 * only once.
 */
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
    private int[] unitHpChanges;
    private int[] enemyHpChanges;
    /**
     * reflected and countered are read by target index, so they need an entry for every enemy.
     */
    private boolean[] reflected;
    private boolean[] countered;

    public HealPhase(String commandName, Combatant[] units, Combatant[] enemies, int[] unitHpChanges,
                     int[] enemyHpChanges, boolean[] reflected, boolean[] countered) {
        super(commandName, units, enemies);
        this.unitHpChanges = unitHpChanges;
        this.enemyHpChanges = enemyHpChanges;
        this.reflected = reflected;
        this.countered = countered;
        AppRegistry.getAppHost().queueSoundEffect("vol_heal");
    }

    private final void drawRing(CanvasPainter g) {
        // Skipped when the first target is the caster itself; the caster loop below then draws
        // that unit.
        if (enemies[0] != units[0]) {
            for (int i = 0; i < enemies.length; i++) {
                drawUnit(g, enemies[i], battle, 0);
                // 反撃と反射の表示は別陣営のときだけ
                if (enemies[i].isPlayerSide() != units[0].isPlayerSide()) {
                    if (countered[i] || reflected[i]) {
                        CharacterDrawer.drawMirror(g, enemies[i], reflected[i]);
                    }
                }
            }
        }
        for (int i = 0; i < units.length; i++) {
            drawUnit(g, units[i], battle, 3);
            // alpha falls from 255 at time 0 to 0 at time 60; for example, time 30 gives 127.
            int alpha = Truncator.truncate(255 * (1 - time / (float) 60));
            if (alpha >= 0) {
                // 広がっていく光の輪
                int w = 16 + (8 * time);

                int baseX = units[i].getX();
                int baseY = units[i].getY();
                // The diameter is halved to a radius: at time 30, 16 + 240 = 256 becomes 128.
                w /= 2;
                // The ring is white at its centre and blends into the second color at the rim,
                // both using the fading alpha.
                ArgbColor[] color = {new ArgbColor(255, 255, 255, alpha), new ArgbColor(255, 255, 30, alpha)};
                float[] position = {0, 1};
                g.setShader(new RadialGradientShader(baseX, baseY, w, position, color));
                g.fillOval(baseX - w, baseY - w, w * 2, w * 2);
                g.setShader(null);
            }
        }
    }

    private final void drawFlash(CanvasPainter g) {
        // When the skill targets the caster, the target loop below draws it instead.
        if (enemies[0] != units[0]) {
            for (int i = 0; i < units.length; i++) {
                // A negative HP change selects mode 5 instead of 4 for the casting units.
                int drawMode = unitHpChanges[i] < 0 ? 5 : 4;
                drawUnitWithHpChange(g, units[i], battle, drawMode, 60 <= time ? unitHpChanges[i] : 0);
                // Only reflected[0] is checked here, so the rings around the casters follow the
                // first target's reflect flag.
                if (time < 60 && reflected[0]) {
                    // The reverse of the stage 0 ring: alpha rises toward 255 while the radius
                    // shrinks from 248 at time 1 to 16 at time 59.
                    int alpha = Truncator.truncate(255 * (time / (float) 60));
                    if (255 < alpha) {
                        alpha = 255;
                    }
                    // 縮んでいく光の輪
                    int w = 16 + (8 * (60 - time + 1));

                    int baseX = units[i].getX();
                    int baseY = units[i].getY();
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
            // Reflecting targets keep mode 0; otherwise a negative HP change shows mode 5 and a
            // non-negative one mode 2.
            int drawMode = reflected[i] ? 0 : enemyHpChanges[i] < 0 ? 5 : 2;
            // The HP number appears only from frame 60, ten frames after update spawns the
            // particles.
            drawUnitWithHpChange(g, enemies[i], battle, drawMode, 60 <= time ? enemyHpChanges[i] : 0);
            // 反撃と反射の表示は別陣営のときだけ
            if (enemies[i].isPlayerSide() != units[0].isPlayerSide()) {
                if (countered[i] || reflected[i]) {
                    CharacterDrawer.drawMirror(g, enemies[i], reflected[i]);
                }
            }
            // A reflecting target gets no incoming ring; through reflected[0] above, the ring is
            // drawn on the casters instead.
            if (time < 60) {
                if (!reflected[i]) {
                    int alpha = Truncator.truncate(255 * (time / (float) 60));
                    if (255 < alpha) {
                        alpha = 255;
                    }
                    // 縮んでいく光の輪
                    int w = 16 + (8 * (60 - time + 1));

                    int baseX = enemies[i].getX();
                    int baseY = enemies[i].getY();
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
        // Stage 0 is the caster ring and stage 1 the flash on the targets; any other value draws
        // nothing.
        switch (stage) {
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
        // time is incremented before the stage checks, so each threshold compares the count for
        // the frame just begun.
        time++;
        switch (stage) {
            case 0:
                if (time == 60) {
                    setStage(1);
                }
                break;

            case 1:
                {
                    // Particles and the hit sound fire at frame 50, ten frames before drawFlash
                    // reveals the HP numbers at frame 60.
                    if (time == 50) {
                        // ダメージパーティクル
                        addDamageParticles(units, unitHpChanges);
                        addDamageParticles(enemies, enemyHpChanges);
                        playHitSound(units, enemies, unitHpChanges, enemyHpChanges);
                    }
                    // From frame 80 the phase ends when the first target's HP change is positive or
                    // the falling units are gone; otherwise it keeps waiting.
                    if (80 <= time) {
                        // A positive HP change on the first target ends the phase at frame 80
                        // without waiting for falling units.
                        boolean isFinished = enemyHpChanges[0] > 0;
                        isFinished = isFinished || areFallingUnitsGone(units, enemies, unitHpChanges, enemyHpChanges);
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
