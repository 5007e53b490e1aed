/*
 * Plays a short battle effect in which the acting units show their HP changes while each target
 * shakes sideways under a "!" mark. update spawns the particles at frame 4, and drawContent shows
 * the numbers only once time passes 4, so both appear on the same frame. The effect ends once
 * areFallingUnitsGone reports true at or after frame 60.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Position;
import app.game.view.Truncator;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterPosition;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;

public class ChangePhase extends BattleEffect {

	private int[] unitHpChanges;

	public ChangePhase(String commandName, Combatant[] units, Combatant[] enemies, int[] unitHpChanges) {
		super(commandName, units, enemies);
		this.unitHpChanges = unitHpChanges;
		AppRegistry.getAppHost().queueSoundEffect("vol_change");
	}

	@Override
	void drawContent(CanvasPainter g) {
		for(int i=0;i<units.length;i++){
			// 最初の数フレームは数値を出さない
			boolean showChange = 4 < time;
			drawUnitWithHpChange(g, units[i], battle, 2, showChange ? unitHpChanges[i] : 0);
		}
		g.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 42));
		for(int i=0;i<enemies.length;i++){
			Position p = CharacterPosition.getPositionOf(enemies[i]);
			int x = Truncator.truncate(p.getX());
			int y = Truncator.truncate(p.getY());

			int shake;
			{
				// 時間とともに小さくなる左右の揺れ
				shake = (60-time) / 4;
				// The sign flips every two frames; for example, time 10 gives 50/4 = 12, and 10%4
				// = 2 turns it into -12.
				shake *= time%4<2?1:-1;
				if(60<time)shake = 0;
				x += shake;
			}
			// x and y are rebuilt from CharacterPosition every frame, so the shake never builds up
			// in the stored position.
			enemies[i].setX(x);
			enemies[i].setY(y);

			drawUnit(g,enemies[i], battle, 0);
			g.drawOutlinedText("!",Truncator.truncate(p.getX()), Truncator.truncate(p.getY())-25,ArgbColor.white,ArgbColor.blue);
		}
	}

	@Override
	void update() {
		if(time==4){
			addDamageParticles(units, unitHpChanges);
		}
		time++;
        if (60 <= time) {
            if (areFallingUnitsGone(units, enemies, unitHpChanges, null)) {
                finish();
            }
        }
	}

}
