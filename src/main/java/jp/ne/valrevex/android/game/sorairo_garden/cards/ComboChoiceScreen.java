package jp.ne.valrevex.android.game.sorairo_garden.cards;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Sprite;
import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;

/**
 * Overlay that lets the player choose one of several card combinations,
 * or cancel the choice.
 */
public class ComboChoiceScreen extends MultiplayerScene {

	/**
	 * Creates the combo-choice overlay.
	 *
	 * @param tbl       the game table
	 * @param sprites   sprites of the available combinations
	 * @param selected  flags passed to the table together with the choice
	 */
	public ComboChoiceScreen(Table tbl, Sprite[] sprites, boolean[] selected) {
		super();
		this.table = tbl;
		this.comboSprites = sprites;
		this.selected = selected;
		bgmEnabled = false;
		reset();
	}

	/**
	 * Handles tap selection of a combination button or the Cancel button.
	 * Tapping a combination passes its index to the table; tapping Cancel
	 * cancels the choice. Either closes the overlay.
	 *
	 * @param mouseX tap x-coordinate
	 * @param mouseY tap y-coordinate
	 * @param button unused
	 * @return {@code true} if a button was hit; {@code false} otherwise
	 */
	@Override
	public boolean onTouchDown(double mouseX, double mouseY, int button) {
		// The Cancel button is tested first, so a tap over both Cancel and a combination button
		// counts as Cancel.
		if (!this.cancelButton.isHitAt(mouseX, mouseY)) {
			for (int i = 0; i < this.buttons.length; i++) {
				if (this.buttons[i].isHitAt(mouseX, mouseY)) {
					// The button index equals the index into comboSprites, because onReset builds the
					// buttons in that same order.
					this.table.play(i, this.selected);
					close();
					return true;
				}
			}
			// A tap that hits no button leaves the overlay open.
			return false;
		}
		this.table.enableButtons();
		close();
		return true;
	}

	@Override
	protected void onReset() {
		// Both the buttons and the Cancel button must exist before relayout, because onLayout
		// reads their sizes.
		this.buttons = new LocalizedButton[this.comboSprites.length];
		for (int i = 0; i < this.comboSprites.length; i++) {
			this.buttons[i] = new LocalizedButton(this.comboSprites[i]);
			this.addComponent(this.buttons[i]);
		}
		this.cancelButton = new LocalizedButton(AppRegistry.getSecondaryStrings().getStringByName("cancel"));
		this.addComponent(this.cancelButton);
		relayout();
	}

	@Override
	protected void onDraw(CanvasPainter cg) {
		this.table.drawOverlay(cg);
		// An alpha of 200 out of 255 dims the table drawn behind the overlay while leaving it
		// visible.
		cg.setColor(new ArgbColor(0, 0, 0, 200));
		cg.fillRect(0, 0, this.drawWidth, this.drawHeight);

		cg.setColor(ArgbColor.white);
		cg.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 18));
		cg.drawTextCentered(AppRegistry.getPrimaryStrings().getStringByName("two_choose_card_combination"), this.drawWidth / 2, 40);
	}

	@Override
	protected void onLayout() {
		// Buttons are laid out two per row starting at y = 110. Even indices sit left of centre
		// and odd indices sit right, with a 10-pixel gap from the centre line.
		int y = 110;
		for (int i = 0; i < this.buttons.length; i++) {
			int x = this.drawWidth / 2;
			x += (i % 2 == 0) ? -10 : 10;
			// This shifts each button by half its width away from the centre. For example, with a
			// drawWidth of 400 and a button width of 100, the centres land at 140 and 260.
			x += (i % 2 == 0) ? -1 * this.buttons[i].getWidth() / 2 : this.buttons[i].getWidth() / 2;
			this.buttons[i].centerAt(x, y);
			// Only an odd index moves down to the next row. With an odd number of buttons, the
			// last one sits alone on the left.
			if (i % 2 == 1) {
				y += this.buttons[i].getHeight() + 10;
			}
		}
		// Cancel is pinned 10 pixels from the right edge and 30 pixels above the bottom,
		// independent of the grid.
		this.cancelButton.setPosition(this.drawWidth - this.cancelButton.getWidth() - 10,
			this.drawHeight - 30);
	}

	/** Table drawn behind the overlay and told about the choice. */
	private Table table;
	/** Flags passed to the table together with the chosen combination. */
	private boolean[] selected;
	/** Sprites of the available combinations. */
	private Sprite[] comboSprites;
	/** One tappable button per available combination. */
	private LocalizedButton[] buttons;
	/** Cancel button to dismiss without choosing. */
	private LocalizedButton cancelButton;
}
