/*
 * Animates one hit-and-blow guess as a game entity in three states. In state 0 the label slides
 * horizontally at 6 px per update until it reaches or passes targetX. In state 1 it snaps to
 * targetX and bobs vertically while showing the result text. In state 2 it returns to its starting
 * y and removes itself after 35 frames. onStateChanged plays a sound on each state change and
 * resets position and velocity; paint chooses the text and colors from the state and the result.
 */
package jp.ne.valrevex.android.game.sorairo_garden.hitandblow;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.entity.GameEntity;

import jp.ne.valrevex.android.game.sorairo_garden.SorairoGardenGame;

final class BlowEffect extends GameEntity {
    private static final FontStyle textFont = new FontStyle(FontStyle.BOLD_STYLE, 36);
    private String text;
    private int targetX;
    private int originY;
    private HitBlowResult result;
    private SorairoGardenGame gameScene;

    public BlowEffect(String label, int startX, int endX, int startY, HitBlowResult result) {
        super(startX, startY, 0);
        text = label;
        // State 2 restores the vertical position from originY.
        originY = startY;
        targetX = endX;
        // Moves toward endX at 6 px per update; when startX equals endX it moves left and reaches
        // the target at once.
        setVelX((startX < endX ? 1 : -1) * 6);
        this.result = result;
        gameScene = (SorairoGardenGame) AppRegistry.getAppHost();
        setState(0);
    }

    @Override
    protected void beforeUpdate() {
        switch (state) {
            case 0:
                // The test compares against the target in the direction of travel, so overshooting
                // the target still ends state 0.
                if ((0.0 < this.velX && this.targetX <= this.screenX)
                        || (this.velX < 0.0 && this.screenX <= this.targetX)) {
                    setState(1);
                }
                break;
            case 1:
                // r grows by 3 degrees per frame, so the velocity runs from -2.5 through 0 at 90
                // degrees to +2.5 at 180 degrees; at frame 60 r equals pi exactly, so the switch
                // happens at frame 61.
                double r = (frame * 3) * Math.PI / 180.0;
                setVelY(Math.cos(r) * -2.5);
                if (Math.PI < r) {
                    setState(2);
                }
                break;
            case 2:
                // State 2 ends once frame exceeds 35.
                if (35 < frame) {
                    kill();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void paint(CanvasPainter g) {
        g.applyFontSpec(textFont);
        switch (state) {
            case 0:
                g.drawCenteredShadowText(text, lastScreenX, lastScreenY,
                        new ArgbColor(180, 0, 0), new ArgbColor(120, 0, 0), 1);
                break;
            case 1:
            case 2:
                ArgbColor c1, c2;
                // A guess with no hits and no blows is drawn in blue; any hit or blow is drawn in
                // orange.
                if (result.getHits() == 0 && result.getBlows() == 0) {
                    c1 = new ArgbColor(180, 180, 255);
                    c2 = new ArgbColor(0, 0, 200);
                } else {
                    c1 = new ArgbColor(255, 160, 0);
                    c2 = new ArgbColor(200, 100, 0);
                }
                g.drawOutlinedTextWithWidth(result.toString(), lastScreenX, lastScreenY, c1, c2, 1);
                break;
        }
    }

    @Override
    protected void onStateChanged(int s) {
        switch (s) {
            case 0:
                gameScene.queueSoundEffect("hab_shot");
                break;
            case 1:
                String soundKey;

                // The checks run in order, so with 0 hits and 2 blows none of the first three
                // match and the sound is "hab_blow".
                if (result.getHits() == 0 && result.getBlows() == 0) {
                    soundKey = "hab_no_blow";
                } else if (result.getHits() == 4) {
                    soundKey = "hab_4_hit";
                } else if (result.getHits() > 0) {
                    soundKey = "hab_hit";
                } else {
                    soundKey = "hab_blow";
                }

                gameScene.queueSoundEffect(soundKey);

                // Snapping to targetX removes any overshoot from the 6 px steps before the bobbing
                // starts.
                setPosX(targetX);
                setVelX(0.0);
                break;
            case 2:
                // Restores the original y, cancelling any drift left by the bobbing.
                setPosY(originY);
                setVelY(0.0);
                break;
            default:
                break;
        }
    }
}
