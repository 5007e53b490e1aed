/*
 * Runs the table scene of a two-player card game on top of BattleScene. It deals a created deck in
 * two halves, keeps the local hand with its selection flags, and turns touches into discard or
 * pass actions. Each play is animated through effect queues. Opponent plays, deals and the result
 * screen wait in pendingEffects, and onUpdate moves them into effectQueue one at a time, only when
 * that queue is empty. Local plays go onTouchDown → selectPendingPlays (rules find the
 * combinations) → playSelected, which plays a single match at once or opens a choice screen that
 * offers play(index, selected). endGame records the winner, notifies the messenger in online games
 * and queues the result message.
 */
package jp.ne.valrevex.android.game.sorairo_garden.cards;

import jp.ne.valrevex.android.game.sorairo_garden.R;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.DifficultySetting;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ServerApi;
import jp.ne.valrevex.android.game.sorairo_garden.ui.Snowflake;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;
import jp.ne.valrevex.android.game.sorairo_garden.event.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.animation.BannerEffect;
import jp.ne.valrevex.android.game.sorairo_garden.animation.CardDealEffect;
import jp.ne.valrevex.android.game.sorairo_garden.animation.Effect;
import jp.ne.valrevex.android.game.sorairo_garden.animation.EffectQueue;
import jp.ne.valrevex.android.game.sorairo_garden.animation.ResultMessage;
import jp.ne.valrevex.android.game.sorairo_garden.animation.TurnEffect;
import jp.ne.valrevex.android.game.sorairo_garden.animation.TwoCardEffect;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.BitmapCache;
import app.game.view.CanvasPainter;
import app.game.view.ColorKeyFilter;
import app.game.view.FontStyle;
import app.game.view.Label;
import app.game.view.RandomHelper;
import app.game.view.Sprite;
import app.game.view.SpriteUtils;
import app.game.view.StringResolver;
import app.game.view.Stopwatch;
import app.game.view.SyncList;
import app.game.view.TextLabel;
import app.game.view.Truncator;
import app.game.view.Widget;

/**
 * The inherited row value steers most hooks: in row 0, drawing, overlay and update fall back to
 * the base class, and the table logic runs only in other rows.
 */
public class Table extends BattleScene {

    /**
     * Font for the name labels above the hand and below the opponent's cards.
     */
    static private final FontStyle STATUS_FONT = new FontStyle(14);
    /**
     * Height of tableBox; getHandY and the chat panel position (5 + 370 < 377) are derived from
     * it.
     */
    static private final int CONTENT_HEIGHT = 370;
    // カードのスプライト
    private Sprite[] cardSprites;
    // 枠スプライト
    private Sprite frameSprite;
    // スプライトシートから取り出されたステータススプライト
    private Sprite[] statSprites;
    // 山札
    private CardDeck drawDeck;
    /**
     * The same object as the server passed to the constructor, cast once; it is only used on
     * online paths guarded by !vsComputer, plus the RemotePlayer set-up.
     */
    private GameMessenger messenger;
    /**
     * Becomes true on the first update that has a deck and no running effect; handleTurn's
     * end-of-game checks and the turn label both wait for it.
     */
    private boolean dealt;
    /**
     * The play area; touches inside it are converted to its coordinates, and all card rows are
     * positioned from its top and left.
     */
    private ClickableBox tableBox;
    private ChatPanel chatPanel;
    /**
     * Index of a hand slot drawn with a red outline; -1, set on restart, means none.
     */
    private int selectedIndex;
    /**
     * A selected card is drawn shifted by (dragX - dragStartX, dragY - dragStartY); onTouchDown
     * sets both pairs to the touch point.
     */
    private double dragStartX, dragStartY;
    private double dragX, dragY;
    private LocalizedButton discardButton;
    private LocalizedButton passButton;
    // 自動パスモード
    private Label autoPassLabel;
    // ラピッド演出
    private Label rapidModeLabel;
    /**
     * Local hand slots; removeFromHand leaves null gaps, which countHandCards skips and addToHand
     * compacts away.
     */
    private Card[] hand;
    /**
     * Main animation queue; while it has effects, touches are swallowed and the hand, deck and
     * turn label are not drawn.
     */
    private EffectQueue effectQueue;
    /**
     * Separate queue for banner effects when rapid mode is checked, so banners can play alongside
     * the main queue.
     */
    private EffectQueue bannerQueue;
    /**
     * Selection flags indexed like hand slots.
     */
    private boolean[] selected;
    private GameState gameState;
    private CardPlayRules rules;
    /**
     * Combinations the rules find for the current selection; null when nothing is selected or
     * nothing matches.
     */
    private Play[] pendingPlays;
    /**
     * Celebration flakes, created only when the local player wins; the array is emptied on
     * restart.
     */
    private Snowflake[] snowflakes;
    /**
     * Card sets played by the local side, appended when a play is started.
     */
    private SyncList<Card[]> localPlays;
    private SyncList<Card[]> remotePlays;
    /**
     * Effects that wait until effectQueue is empty; onUpdate releases one per frame.
     */
    private SyncList<Effect> pendingEffects;
    /**
     * The other seat: a CpuPlayer against the computer, otherwise a RemotePlayer; its hand is
     * drawn face down at the top.
     */
    private Player player;
    /**
     * When true, the local turn starts as soon as dealing finishes; it is also handed to
     * TwoCardEffect.
     */
    private boolean turnPending;
    private boolean dealScheduled;
    /**
     * Time restart scheduled the deal; onUpdate deals once more than 300 ms have passed.
     */
    private long dealTimeMs;

    @Override
    public void onFirstAttack() {
        // Makes the local side open the next deal once its cards are in.
        turnPending = true;
    }

    @Override
    public void drawCached(CanvasPainter g, int left, int top, int w, int h) {
        // Outside row 0 the owner's cached drawing is used instead of this scene's.
        if (row != 0) {
            owner.drawCached(g, left, top, w, h);
        } else {
            super.drawCached(g, left, top, w, h);
        }
    }

    /**
     * Offline game: no server, group or owner id, and local is true.
     */
    public Table(TwoPlayerGame owner, DifficultySetting settings) {
        this(owner, null, settings, null, null, true);
    }

    public Table(TwoPlayerGame owner, ServerApi server,
            DifficultySetting settings, String group_id, String owner_id,
            boolean local) {

        super(owner, server, settings, group_id, owner_id, local);

        // In an offline game this is null, and only paths guarded by !vsComputer use it.
        messenger = (GameMessenger) server;

        setTimes(7L, 2L);
        effectQueue = new EffectQueue();
        bannerQueue = new EffectQueue();
        selected = new boolean[5];
        gameState = new GameState();
        rules = new CardPlayRules(gameState);
        snowflakes = new Snowflake[0];
        localPlays = new SyncList<>();
        remotePlays = new SyncList<>();
        pendingEffects = new SyncList<>();
        // The computer opponent takes its name from the string resources and this table's
        // settings; the remote opponent's name is looked up from the messenger's member list by
        // owner_id.
        if (vsComputer) {
            StringResolver res = AppRegistry.getPrimaryStrings();
            player = new CpuPlayer(this, res.getStringByName("computer"), this.settings);
        } else {
            player = new RemotePlayer(messenger, group_id, owner_id,
                    messenger.getMembers().findNameByUserId(owner_id));
        }
        loadSprites();
        refreshResultText(vsComputer);
        // Set before reset and restart because restart reads turnPending to decide whether to
        // schedule the deal.
        turnPending = !local;
        reset();
        restart();
    }

    /**
     * Clears every per-game value, then deals after a delay or waits for cards from the other
     * side.
     */
    @Override
    public void restart() {
        drawDeck = null;
        dealt = false;
        selectedIndex = -1;
        // Ends any local turn on the base scene before its own restart runs.
        super.startTurn(false);
        super.restart();

        gameState.startNewGame();
        hand = new Card[0];
        player.reset();
        pendingPlays = null;
        effectQueue.clear();
        bannerQueue.clear();
        snowflakes = new Snowflake[0];
        localPlays.clear();
        remotePlays.clear();
        pendingEffects.clear();
        setButtonsEnabled(false);
        // Example: in an online game where this side does not open, turnPending is true and no
        // local deal is scheduled, so the cards must arrive through handleDealt and initDeck;
        // against the computer the deal is always scheduled.
        if (!turnPending || vsComputer) {
            dealTimeMs = Stopwatch.now();
            dealScheduled = true;
        }
    }

    /**
     * Sets dealt only once; a later call has no effect.
     */
    public void markDealt() {
        if (!dealt) {
            dealt = true;
        }
    }

    @Override
    public void startTurn(boolean local) {
        // Goes through handleTurn so that automatic pass and automatic finishing are checked at
        // every turn start.
        handleTurn(local, false);
    }

    /**
     * Ends the local turn first, then puts a pass banner at the head of the queue and a deal
     * effect at its tail, and only then tells the opponent object.
     */
    public void passTurn() {
        // ターンを終了
        startTurn(false);
        clearSelection();

        addEffect(new BannerEffect(this, "two_pass", "two_pass", true));
        Effect eftDeal = new CardDealEffect(this, false);
        eftDeal.init();
        enqueueEffect(eftDeal);
        // パス
        player.passTurn();
    }

    public void nextTurn() {
        gameState.nextTurn();
    }

    /**
     * A give-up during the local turn makes the opponent the winner. Otherwise the local client
     * wins and isGaveUp makes the replay prompt choose "you_win_giveup".
     */
    @Override
    public void endByGiveUp(boolean isLocalTurn) {
        UserInfo winner;
        if (isLocalTurn) {
            winner = player;
        } else {
            isGaveUp = true;
            winner = getClient();
        }
        endGame(winner, ResultMessage.ResultType.NONE);
    }

    public void nextRound() {
        gameState.nextRound();
    }

    /**
     * Handles a "cannot discard" notice. It acts only when the notice names the opponent and no
     * result has been recorded yet, so a repeated notice cannot end the game twice; the local
     * client then wins.
     */
    void handleCannotDiscard(String nameId) {
        if (!nameId.equals(player.getUserId())) {
            return;
        }
        if (getLastResult() != null) {
            return;
        }
        endGame(getClient(), ResultMessage.ResultType.CANNOT_DISCARD);
    }

    /**
     * Records the winner, locks the buttons, notifies the server when online, and defers the
     * result message behind any running animation.
     */
    public void endGame(UserInfo winner, ResultMessage.ResultType type) {
        recordResult(winner);

        setButtonsEnabled(false);
        // 勝利判定
        boolean iWon = (winner == getClient());
        ResultMessage.ResultType winType
                = iWon ? ResultMessage.ResultType.WIN : ResultMessage.ResultType.LOSE;
        if (winType == ResultMessage.ResultType.WIN && !vsComputer) {
            // 勝者を通知
            messenger.sendWinner(UserSession.getUserId(), player.getUserId(), false);
        }
        // Online, a loss of type CANNOT_DISCARD also sends a group-wide notice; other loss types
        // do not.
        if (winType == ResultMessage.ResultType.LOSE
                && type == ResultMessage.ResultType.CANNOT_DISCARD
                && !vsComputer) {
            // 捨てられずに負けたことを通知
            messenger.sendNoDiscardLose(getGroupId());
        }
        if (iWon) {
            // Flakes span the middle half of the width; for width 800 that is x 200 to 600,
            // starting just below the table box.
            snowflakes = Snowflake.createAll(
                    (getContentWidth() / 4), (getContentWidth() * 3 / 4), 150,
                    new RandomHelper(), tableBox.getTop() + tableBox.getHeight());
        }
        // Goes into pendingEffects rather than effectQueue, so it appears only after the current
        // animations finish.
        pendingEffects.add(new ResultMessage(this, winType, type));
    }

    @Override
    public boolean onTouchDown(double x, double y, int touchType) {
        // Base-scene controls get the first chance at the touch.
        if (super.onTouchDown(x, y, touchType)) {
            return true;
        }
        // touchType 2 acts like a tap on the discard button and touchType 1 like a tap on pass,
        // wherever the touch lands.
        if (discardButton.isHitAt(x, y) || touchType == 2) {
            // During an animation the touch is consumed but ignored.
            if (effectQueue.hasEffects()) {
                return true;
            }
            if (isTurnStarted()) {
                // Recomputes pendingPlays from the current flags. With no valid combination it
                // beeps instead of playing.
                if (selectPendingPlays(selected, true)) {
                    playSelected(selected);
                } else {
                    game.queueSoundEffect("beep");
                }
                return true;
            }
            return true;
        } else if (passButton.isHitAt(x, y) || touchType == 1) {
            if (effectQueue.hasEffects()) {
                return true;
            }
            if (isTurnStarted()) {
                passTurn();
            }
            return true;
        } else if (autoPassLabel.isHitAt(x, y)) {
            // 自動パスモードをチェック
            game.setBooleanSetting(
                    ((TwoPlayerGame) owner).getAutoPassKey(), autoPassLabel.isChecked());
            game.flushSettings();
            return true;
        } else if (rapidModeLabel.isHitAt(x, y)) {
            // ラピッド演出をチェック
            game.setBooleanSetting(
                    ((TwoPlayerGame) owner).getRapidModeKey(), rapidModeLabel.isChecked());
            game.flushSettings();
            return true;
        }
        // The chat panel only exists in online games.
        if (!vsComputer) {
            if (chatPanel.handleInputButton(x, y, touchType)) {
                return true;
            }
        }
        if (tableBox.contains(x, y)) {
            // From here on x and y are relative to the table box.
            x -= tableBox.getLeft();
            y -= tableBox.getTop();
            if (effectQueue.hasEffects()) {
                // 演出中なら中止（強制終了）の指示
                Effect eft = effectQueue.peek();
                // A tap during a TwoCardEffect ends that effect early; other effects are left to
                // run.
                if (eft instanceof TwoCardEffect) {
                    if (!eft.isFinished()) {
                        // 設置演出を強制終了
                        eft.finish();
                    }
                }
                return true;
            }
            if (!isTurnStarted()) {
                return true;
            }
            // Tapping a card toggles its flag and refreshes pendingPlays and the discard button. A
            // tap in a gap or on an empty slot changes nothing.
            int which = cardIndexAt(x, y);
            if (which != -1) {
                dragX = x;
                dragStartX = x;
                dragY = y;
                dragStartY = y;
                selected[which] = !selected[which];
                // 選択を更新
                selectPendingPlays(selected, true);
            }
        }
        // Touches handled inside the table area still fall through to false unless an earlier
        // branch returned.
        return false;
    }

    /**
     * Plays one chosen entry of pendingPlays, taking the same steps as the single-combination
     * branch of playSelected: animate, tell the opponent object, record it in localPlays.
     */
    public void play(int index, boolean[] selected) {
        Card[] cards = pendingPlays[index].getCards();
        enqueueEffect(new TurnEffect(
                this, rules, selected, countHandCards(), cards, player, true));
        player.discardCards(cards);
        localPlays.add(cards);
    }

    /**
     * Builds a new hand from the non-null slots plus the new cards, then lets the rules sort it.
     * Example: [A, null, C] plus [D] gives [A, C, D] before sorting. This also removes the gaps
     * that removeFromHand leaves.
     */
    public void addToHand(Card[] cards) {
        // 手札を補充
        SyncList<Card> list = new SyncList<>();
        for (int i = 0; i < this.hand.length; i++) {
            if (this.hand[i] != null) {
                list.add(this.hand[i]);
            }
        }
        for (int i = 0; i < cards.length; i++) {
            list.add(cards[i]);
        }
        int count = list.size();
        Card[] array = new Card[count];
        for (int i = 0; i < count; i++) {
            array[i] = list.get(i);
        }
        this.hand = rules.sortCards(array);
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        if (row == 0) {
            return;
        }
        // Example: with restart at t = 1000 ms, the first update after t = 1300 deals the cards.
        // The flag is cleared first so the deal happens once.
        if (dealScheduled && 300L < Stopwatch.now() - dealTimeMs) {
            dealScheduled = false;
            dealCards();
        }
        if (effectQueue.hasEffects()) {
            // 演出の更新
            Effect eft = effectQueue.peek();
            boolean iddleQueue = false;
            // While a deal effect is at the head and two or more banners are waiting, the main
            // queue is paused so the banners catch up before the new cards are shown.
            if (eft instanceof CardDealEffect) {
                if (bannerQueue.size() >= 2) {
                    iddleQueue = true;
                }
            }
            if (!iddleQueue) {
                effectQueue.update();
            }
        }
        if (bannerQueue.hasEffects()) {
            bannerQueue.update();
        }
        // Only one pending effect is released per frame, and only into an empty queue, so queued
        // events play strictly in order.
        if (!effectQueue.hasEffects() && pendingEffects.size() != 0) {
            Effect eft = pendingEffects.removeAt(0);
            if (eft instanceof CardDealEffect) {
                // A released deal effect is preceded by a pass banner, put at the head through
                // addEffect.
                addEffect(new BannerEffect(this, "two_pass", "two_pass", false));
                effectQueue.add(eft);
            } else if (eft instanceof TurnEffect) {
                // The opponent's cards leave its hand only when its play is actually animated, not
                // when the notice arrived.
                Card[] cards = ((TurnEffect) eft).getCards();
                player.removeFromHand(cards);
                enqueueEffect(eft);
                remotePlays.add(cards);
            } else {
                effectQueue.add(eft);
            }
        }
        // The first frame with a deck and no running effect ends dealing; the pending local turn
        // starts then, so it never starts before the deal animation is done.
        if (!dealt && drawDeck != null && !effectQueue.hasEffects()) {
            if (turnPending) {
                turnPending = false;
                startTurn(true);
            }
            markDealt();
        }
        // Running out of turn time counts as surrender.
        if (isTurnTimeUp()) {
            surrender();
        }
        for (int i = 0; i < snowflakes.length; i++) {
            snowflakes[i].update();
        }
        // Asks for a replay only in state 2 once frameCount reaches 190.
        if (row == 2 && frameCount == 190) {
            StringResolver res = AppRegistry.getPrimaryStrings();
            // Picks the replay prompt text from the recorded winner and from whether the win came
            // from a give-up.
            String message
                    = (getLastResult() == getClient())
                            ? (isGaveUp ? "you_win_giveup" : "you_win")
                            : "you_lose";
            askReplay(res.getStringByName(message));
        }
    }

    /**
     * Same guard as handleCannotDiscard: only for the opponent's id and only before a result, then
     * the client wins with type CANNOT_WIN_CARD.
     */
    void handleCannotWin(String nameId) {
        if (!nameId.equals(player.getUserId())) {
            return;
        }
        if (getLastResult() != null) {
            return;
        }
        endGame(getClient(), ResultMessage.ResultType.CANNOT_WIN_CARD);
    }

    @Override
    protected void onLayout() {
        super.onLayout();
        // Give-up button in the bottom-right corner with a 10 px margin; the table box is centred
        // horizontally, 5 px from the top.
        giveUpButton.setPosition(
                drawWidth - giveUpButton.getWidth() - 10,
                drawHeight - giveUpButton.getHeight() - 10);
        tableBox.setPosition((drawWidth - tableBox.getWidth()) / 2, 5);
        SyncList<Widget> comps = new SyncList<>();
        comps.add(discardButton);
        comps.add(passButton);
        comps.add(autoPassLabel);
        comps.add(rapidModeLabel);
        // Total width of the control row: the first widget's width plus each later widget's width
        // and a 20 px gap. Example: widths 100, 100, 80, 80 give 100 + 120 + 100 + 100 = 420, so
        // the row starts at drawWidth - 436.
        int x = discardButton.getWidth();
        for (int i = 1; i < comps.size(); i++) {
            Widget comp = comps.get(i);
            x += comp.getWidth() + 20;
        }
        x = drawWidth - x - 16;
        // The row sits above the space of two give-up button heights; buttons are raised 10 px
        // above the labels.
        int y = drawHeight - giveUpButton.getHeight() * 2 - 18;
        for (int i = 0; i < comps.size(); i++) {
            Widget comp = comps.get(i);
            if (comp instanceof LocalizedButton) {
                comp.setPosition(x, y - 10);
            } else {
                comp.setPosition(x, y);
            }
            x += comp.getWidth() + 20;
        }
        if (!vsComputer) {
            // Just below the table box, which ends at 5 + 370 = 375.
            chatPanel.layout(5, 377);
        }
    }

    /**
     * Puts the effect at the head of the main queue so it plays next, except banners in rapid
     * mode, which go to the banner queue.
     */
    public void addEffect(Effect eft) {
        if (rapidModeLabel.isChecked() && eft instanceof BannerEffect) {
            bannerQueue.add(eft);
        } else {
            effectQueue.addFirst(eft);
        }
    }

    /**
     * Appends the effect at the tail of the main queue, with the same rapid-mode routing of
     * banners as addEffect.
     */
    public void enqueueEffect(Effect eft) {
        if (rapidModeLabel.isChecked() && eft instanceof BannerEffect) {
            bannerQueue.add(eft);
        } else {
            effectQueue.add(eft);
        }
    }

    /**
     * For a local turn after dealing, checks in order: all eights with an empty deck ends the game
     * for the opponent; auto pass with no playable combination passes; and with an empty deck a
     * finishing play using the whole hand is played at once. Otherwise the turn starts with discard
     * off and pass allowed only after turn 0.
     */
    public void handleTurn(boolean local, boolean passed) {
        // A local turn always starts with an empty selection, even before dealing is done.
        if (local) {
            clearSelection();
        }
        if (local && dealt) {
            // With the deck empty and only eights left, the opponent wins.
            if (getDeckCount() == 0 && rules.isAllEights(hand)) {
                endGame(player, ResultMessage.ResultType.CANNOT_DISCARD);
                return;
            }
            // 自動パスのチェック
            if (!passed && autoPassLabel.isChecked()) {
                if (rules.findPlayableCombinations(hand).length == 0) {
                    // パス
                    passTurn();
                    return;
                }
            }
            // With the deck empty, a combination that uses the whole hand and passes canFinishWith
            // is played at once. The marking covers slots 0 to count-1, which is the whole hand
            // when it has no null gaps, as after addToHand. If selectPendingPlays rejects the
            // selection, the loop tries the next combination.
            if (getDeckCount() == 0) {
                Play[] plays = rules.findPlayableCombinations(hand);
                for (int j = 0; j < plays.length; j++) {
                    if (plays[j].getCards().length == countHandCards()
                            && rules.canFinishWith(plays[j].getCards())) {
                        for (int k = 0; k < countHandCards(); k++) {
                            selected[k] = true;
                        }
                        // userAction false leaves the discard button as it is, since the play
                        // follows at once.
                        if (selectPendingPlays(selected, false)) {
                            playSelected(selected);
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when none of the automatic endings applied. Discard stays off until a valid
        // selection enables it; pass is refused on turn 0.
        super.startTurn(local);
        // 捨てるボタンを無効にする
        discardButton.setEnabled(false);
        passButton.setEnabled(local && gameState.getTurn() != 0);
        pendingPlays = null;
    }

    /**
     * Lets effects draw the current played cards with the table's layout.
     */
    public void drawPlayedCardsNow(CanvasPainter g) {
        drawPlayedCards(g, getPlayedCards());
    }

    @Override
    protected void drawOverlay(CanvasPainter g) {
        // Row 0 uses the base overlay only.
        if (row == 0) {
            super.drawOverlay(g);
            return;
        }
        if (tableBox != null) {
            tableBox.render(g);
            drawLabels(g);
            drawStats(g);
        }
        if (effectQueue.hasEffects()) {
            effectQueue.render(g);
        }
        if (bannerQueue.hasEffects()) {
            // The head banner is told whether main effects are running, so its dismissal can
            // follow the main queue.
            if (bannerQueue.peek() instanceof BannerEffect) {
                ((BannerEffect) bannerQueue.peek()).setDismissed(effectQueue.hasEffects());
            }
            bannerQueue.render(g);
        }
        // While an animation runs, the hand, deck, piles and played cards are not drawn by the
        // table.
        if (effectQueue.hasEffects()) {
            return;
        }
        drawHandCards(g);
        drawDeck(g);
        drawOpponentHand(g);
        drawOpponentStack(g);
        // While waiting for a replay answer, a centred notice replaces the played cards.
        if (isReplayWaiting()) {
            g.applyFontSpec(new FontStyle(26));
            g.setColor(ArgbColor.white);
            StringResolver res = AppRegistry.getPrimaryStrings();
            g.drawTextCentered(
                    res.getStringByName("wait_replay_response"), getContentWidth() / 2, 185);
        } else {
            drawPlayedCards(g, getPlayedCards());
            drawPlayedCardsBanner(g);
        }
        drawTurnLabel(g);
        drawSnowflakes(g);
        for (int i = 0; i < snowflakes.length; i++) {
            if (snowflakes[i] != null) {
                snowflakes[i].draw(g);
            }
        }
    }

    /**
     * Loads four groups of 13 card faces, each ordered ace to king, into slots 0 to 51, followed
     * by two extra sprites in slots 52 and 53, the frame, and the status icons.
     */
    private final void loadSprites() {
        // カード表面・裏面のスプライト
        final int[] imgIds = {
            R.raw.two_a_sp,
            R.raw.two_2_sp, R.raw.two_3_sp, R.raw.two_4_sp,
            R.raw.two_5_sp, R.raw.two_6_sp, R.raw.two_7_sp,
            R.raw.two_8_sp, R.raw.two_9_sp, R.raw.two_10_sp,
            R.raw.two_j_sp, R.raw.two_q_sp, R.raw.two_k_sp,
            R.raw.two_a_he,
            R.raw.two_2_he, R.raw.two_3_he, R.raw.two_4_he,
            R.raw.two_5_he, R.raw.two_6_he, R.raw.two_7_he,
            R.raw.two_8_he, R.raw.two_9_he, R.raw.two_10_he,
            R.raw.two_j_he, R.raw.two_q_he, R.raw.two_k_he,
            R.raw.two_a_di,
            R.raw.two_2_di, R.raw.two_3_di, R.raw.two_4_di,
            R.raw.two_5_di, R.raw.two_6_di, R.raw.two_7_di,
            R.raw.two_8_di, R.raw.two_9_di, R.raw.two_10_di,
            R.raw.two_j_di, R.raw.two_q_di, R.raw.two_k_di,
            R.raw.two_a_cl,
            R.raw.two_2_cl, R.raw.two_3_cl, R.raw.two_4_cl,
            R.raw.two_5_cl, R.raw.two_6_cl, R.raw.two_7_cl,
            R.raw.two_8_cl, R.raw.two_9_cl, R.raw.two_10_cl,
            R.raw.two_j_cl, R.raw.two_q_cl, R.raw.two_k_cl
        };
        // Index 53 is returned by getBackSprite; getCardSprite maps every id of 53 or more to slot
        // 52.
        cardSprites = new Sprite[54];
        for (int i = 0; i < 52; i++) {
            cardSprites[i] = new Sprite(imgIds[i]);
        }
        cardSprites[52] = new Sprite(R.raw.two_tr_j1);
        cardSprites[53] = new Sprite(R.raw.two_tr_r2);
        // カードフレームのスプライト
        frameSprite = new Sprite(R.raw.two_waku);
        // ステータススプライト
        statSprites = BitmapCache.getInstance().splitSprites(
                R.raw.two_stat, 0, 0, 24, 24)[0];
    }

    public Card[] getHand() {
        // Returns a copy of the array, so callers cannot replace slots of the live hand.
        return hand.clone();
    }

    /**
     * Builds the table box, buttons, option labels and, online, the chat panel, then lets the base
     * class finish its reset.
     */
    @Override
    protected void onReset() {
        StringResolver res = AppRegistry.getPrimaryStrings();
        // table canvas
        tableBox = new ClickableBox();
        tableBox.setSize(getContentWidth(), CONTENT_HEIGHT);
        addComponent(tableBox);
        // primary buttons
        discardButton = new LocalizedButton(res.getStringByName("two_do_discard"));
        discardButton.setBorderPadY(5);
        passButton = new LocalizedButton(res.getStringByName("two_do_pass"));
        passButton.setBorderPadY(5);
        TextLabel.maxWidth(0, discardButton, passButton);
        addComponent(discardButton);
        addComponent(passButton);
        autoPassLabel = new Label(res.getStringByName("two_auto_pass"));
        // Each checkbox starts from the saved setting under the owner's key, false when unset.
        autoPassLabel.setChecked(game.getBooleanSetting(
                ((TwoPlayerGame) owner).getAutoPassKey(), false));
        addComponent(autoPassLabel);
        rapidModeLabel = new Label(res.getStringByName("two_rapid_mode"));
        rapidModeLabel.setChecked(game.getBooleanSetting(
                ((TwoPlayerGame) owner).getRapidModeKey(), false));
        addComponent(rapidModeLabel);

        // chat panel
        if (!vsComputer) {
            // The panel is registered with the messenger for this group, and the group's log is
            // cleared so a new table starts without old messages.
            chatPanel = new ChatPanel(this, getGroupId(), messenger, ArgbColor.white, 350, 50);
            chatPanel.setCompact(true);
            chatPanel.setUserListVisible(false);
            chatPanel.setSettingsVisible(false);
            messenger.registerPanel(getGroupId(), chatPanel);
            messenger.clearLog(getGroupId());
        }
        super.onReset();
    }

    /**
     * Local cards are added through the TwoCardEffect animation, which also receives turnPending;
     * the opponent's cards go straight into its hand.
     */
    public void handleDealt(String nameId, Card[] cards) {
        if (UserSession.getUserId().equals(nameId)) {
            enqueueEffect(new TwoCardEffect(
                    this, cards, player, rules, turnPending));
        } else {
            player.addToHand(cards);
        }
    }

    /**
     * The play is deferred through pendingEffects with the opponent's hand count at notice time,
     * and the first cards.length selection flags are marked.
     */
    public void queueOpponentPlay(String name, Card[] cards) {
        boolean[] selected = new boolean[5];
        for (int i = 0; i < cards.length; i++) {
            selected[i] = true;
        }
        pendingEffects.add(new TurnEffect(
                this, rules, selected, player.getHandCount(), cards, player, false));
    }

    /**
     * Defers a deal animation behind whatever is still playing.
     */
    void queueDeal(String nameId) {
        // セット演出
        pendingEffects.add(new CardDealEffect(this, true));
    }

    /**
     * Draws the opponent's row skipping flagged slots. Cards are shown face down until a result
     * exists; then its actual cards are shown.
     */
    private final void drawOpponentCards(CanvasPainter g, boolean[] selected) {
        int count = player.getHandCount();
        if (count == 0) {
            return;
        }
        Card[] cards = null;
        if (getLastResult() != null) {
            cards = player.getHandCards();
        }
        // A flag array shorter than the hand is widened with false; example: 7 cards and 5 flags
        // give 7 flags, the last two false.
        if (selected.length < count) {
            boolean[] anoters = new boolean[count];
            for (int i = 0; i < selected.length; i++) {
                anoters[i] = selected[i];
            }
            selected = anoters;
        }
        int startX = getHandStartX(count);
        int y = getOpponentHandY();
        Sprite sprite = getBackSprite();
        for (int i = 0; i < count; i++) {
            if (!selected[i]) {
                // Cards sit 88 px apart: 78 px wide with a 10 px gap.
                g.drawImage(cards != null ? getCardSprite(cards[i]) : sprite,
                        i * 88 + startX, y);
            }
        }
    }

    /**
     * Creates the draw deck and reports its remaining count to the opponent object; getDeckCount
     * and isMyTurn depend on this deck being set.
     */
    public void initDeck(Card[] cards) {
        drawDeck = new CardDeck(cards);
        new CardDeck(cards);
        player.setDeckCount(drawDeck.getRemaining());
    }

    public int countHandCards() {
        int count = 0;
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Enables both the discard and the pass button.
     */
    public void enableButtons() {
        setButtonsEnabled(true);
    }

    public void setButtonsEnabled(boolean flag) {
        discardButton.setEnabled(flag);
        passButton.setEnabled(flag);
    }

    /**
     * Clears the flagged slots to null without compacting; addToHand or countHandCards deal with
     * the gaps.
     */
    public void removeFromHand(boolean[] selected) {
        for (int i = 0; i < hand.length; i++) {
            if (selected[i]) {
                hand[i] = null;
            }
        }
    }

    /**
     * Splits the created deck into two halves by position: the first half to the opponent, the
     * second to the local side. Example: 10 cards give indexes 0 to 4 and 5 to 9; with an odd
     * count the last card is in neither half.
     */
    private final void dealCards() {
        Card[] allCards = Card.createDeck(2, true);
        int firstHalf = allCards.length / 2;
        Card[] opponentHalf = new Card[firstHalf];
        for (int i = 0; i < firstHalf; i++) {
            opponentHalf[i] = allCards[i];
        }
        player.dealCards(player.getUserId(), opponentHalf);
        int size = allCards.length / 2;
        Card[] localHalf = new Card[size];
        for (int i = 0; i < size; i++) {
            localHalf[i] = allCards[i + firstHalf];
        }
        // Against the computer both halves are applied here; online the local half is also sent
        // through player.dealCards under the local user id.
        if (vsComputer) {
            player.addToHand(opponentHalf);
            handleDealt(UserSession.getUserId(), localHalf);
        } else {
            player.dealCards(UserSession.getUserId(), localHalf);
        }
    }

    @Override
    protected void onRowChanged(int rowIndex) {
        super.onRowChanged(rowIndex);
        boolean primaryActive = (rowIndex == 1);
        discardButton.setVisible(primaryActive);
        passButton.setVisible(primaryActive);
        autoPassLabel.setVisible(primaryActive);
        rapidModeLabel.setVisible(primaryActive);
        if (rowIndex == 1) {
            nextRound();
            // Against the computer the setting decides. Online, a client who lost the last game
            // opens; example: old result = opponent gives turnPending = true.
            if (vsComputer) {
                turnPending = settings.isEnabled();
            } else if (getOldResult() != null && !getOldResult().equals(getClient())) {
                turnPending = true;
            }
        }
    }

    /**
     * Collects the flagged cards in slot order and asks the rules for every combination. It
     * returns true only when at least one exists, and leaves pendingPlays null otherwise.
     * userAction decides whether the discard button follows the result.
     */
    private final boolean selectPendingPlays(boolean[] selected, boolean userAction) {
        // 選択されたカードを見つける
        SyncList<Card> selectedCards = new SyncList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                selectedCards.add(hand[i]);
            }
        }
        // 何も選択されていない場合の処理
        if (selectedCards.size() == 0) {
            pendingPlays = null;
            if (userAction) {
                discardButton.setEnabled(false);
            }
            return false;
        }
        int count = selectedCards.size();
        Card[] array = new Card[count];
        for (int i = 0; i < count; i++) {
            array[i] = selectedCards.get(i);
        }
        // 出すことができるカードの組み合わせを取得
        pendingPlays = rules.findAllCombinations(array);
        if (pendingPlays.length == 0) {
            pendingPlays = null;
            if (userAction) {
                discardButton.setEnabled(false);
            }
            return false;
        }
        if (userAction) {
            discardButton.setEnabled(true);
        }
        return true;
    }

    /**
     * Draws the deck as a pile of stackHeight(count) card backs, each layer 3 px apart and aligned
     * to the height of a 27-card pile. Counts of 27 or more are reduced by 5 first. Example: 12
     * cards give 3 layers at offsets 9, 6 and 3 px, since stackHeight(27) = 6.
     */
    public void drawDeckStack(CanvasPainter g, int cardCount) {
        if (27 <= cardCount) {
            cardCount -= 5;
        }
        if (cardCount > 0) {
            int baseX = getStackX(cardCount);
            // Y位置
            int y = getDeckY();
            int height = stackHeight(cardCount);
            int limitHeight = stackHeight(27);
            for (int i = 0; i < height; i++) {
                g.drawImage(getBackSprite(),
                        baseX + (limitHeight - height - i) * 3, y);
            }
        }
    }

    /**
     * One layer per five cards plus one: 0 to 4 cards give 1, 12 give 3, 27 give 6. Callers skip
     * count 0.
     */
    private final int stackHeight(int cardCount) {
        return cardCount / 5 + 1;
    }

    /**
     * 0 before a deck is set.
     */
    public int getDeckCount() {
        if (drawDeck == null) {
            return 0;
        }
        return drawDeck.getRemaining();
    }

    public void drawOpponentHand(CanvasPainter g) {
        // All-false flags, so every opponent card is drawn.
        drawOpponentCards(g, new boolean[5]);
    }

    public int getOpponentHandY() {
        return tableBox.getTop() + 10;
    }

    public void drawOpponentStack(CanvasPainter g) {
        drawStack(g, player.getDeckCount());
    }

    /**
     * Also drops pendingPlays, since those combinations belong to the old selection.
     */
    private final void clearSelection() {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        pendingPlays = null;
    }

    /**
     * The opponent's pile, using the same layer rule as drawDeckStack but anchored at the
     * opponent's stack position.
     */
    public void drawStack(CanvasPainter g, int count) {
        if (27 <= count) {
            count -= 5;
        }
        if (count > 0) {
            int baseX = getOpponentStackX(count);
            int y = getOpponentStackY();
            int h = stackHeight(count);
            int limitHeight = stackHeight(27);
            for (int i = 0; i < h; i++) {
                g.drawImage(getBackSprite(), baseX + (limitHeight - h - i) * 3, y);
            }
        }
    }

    public void drawSnowflakes(CanvasPainter g) {
        for (int i = 0; i < snowflakes.length; i++) {
            snowflakes[i].draw(g);
        }
    }

    /**
     * Drawn 5 px below the opponent's 108 px card row.
     */
    private final void drawPlayerLabel(CanvasPainter g) {
        g.applyFontSpec(STATUS_FONT);
        int x = tableBox.getLeft() + 5;
        int y = getOpponentHandY() + 108 + g.getAscent() + 5;
        g.setColor(ArgbColor.white);
        g.drawText(player.getName(), x, y);
    }

    /**
     * Returns the hand slot under the point, or -1. Bounds are strict and the 10 px gaps hit
     * nothing. Example: with startX 100, slot 1 covers x 189 to 265 only when it holds a card.
     */
    private final int cardIndexAt(double x, double y) {
        int startX = getHandStartX(getHand().length);
        int yStart = getHandY();
        for (int i = 0; i < getHand().length; i++) {
            int baseX = i * 88 + startX;
            if (baseX < x && x < baseX + 78) {
                if (yStart < y && y < yStart + 108 && hand[i] != null) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void drawDeck(CanvasPainter g) {
        drawDeckStack(g, getDeckCount());
    }

    /**
     * Right-aligned with a 10 px margin, 10 px above the hand row.
     */
    private final void drawSelfLabel(CanvasPainter g) {
        g.applyFontSpec(STATUS_FONT);
        String text = getClient().getName();
        int tw = g.measureTextWidth(text);
        int x = tableBox.getLeft() + tableBox.getWidth() - tw - 10;
        int y = getHandY() - g.getDescent() - 10;
        g.setColor(ArgbColor.white);
        g.drawText(text, x, y);
    }

    private final void drawLabels(CanvasPainter g) {
        drawSelfLabel(g);
        drawPlayerLabel(g);
    }

    /**
     * Draws up to three status rows from 185 px below the table top, one text height apart: the
     * bind row, then the row shown when direction and pass direction differ, then the
     * reverse-direction row. Icons are placed right of the bind text's width.
     */
    public void drawStats(CanvasPainter g) {
        g.applyFontSpec(
                new FontStyle(FontStyle.MONOSPACE_ID, FontStyle.BOLD_STYLE, 18));
        g.setColor(ArgbColor.white);
        StringResolver res = AppRegistry.getPrimaryStrings();
        int bindWidth = g.measureTextWidth(res.getStringByName("two_stat_bind"));
        int rowHeight = g.getTextHeight();
        int startX = tableBox.getLeft() + 30;
        if (gameState.isBound() || gameState.isDownBound()) {
            int y = tableBox.getTop() + 185;
            g.drawTextCentered(
                    res.getStringByName("two_stat_bind"),
                    bindWidth / 2 + startX,
                    y);
            // One icon per bound value, laid side by side.
            int[] boundSuits = gameState.getBoundSuits();
            if (boundSuits != null) {
                for (int i = 0; i < boundSuits.length; i++) {
                    Sprite sprite = getStatSprite(boundSuits[i]);
                    g.drawImage(sprite,
                            startX + bindWidth + 10 + sprite.getWidth() * i,
                            y - sprite.getHeight() / 2);
                }
            }
        }
        if (gameState.getDirection() != gameState.getPassDirection()) {
            int y = tableBox.getTop() + 185 + rowHeight;
            g.drawTextCentered(
                    res.getStringByName("two_stat_eleven_back"),
                    bindWidth / 2 + startX,
                    y);
            Sprite sprite = statSprites[5];
            g.drawImage(sprite,
                    startX + bindWidth + 10,
                    y - sprite.getHeight() / 2);
        }
        if (gameState.getDirection() == GameState.Direction.REVERSE) {
            int y = tableBox.getTop() + 185 + rowHeight * 2;
            g.drawTextCentered(
                    res.getStringByName("two_stat_revolution"),
                    bindWidth / 2 + startX,
                    y);
            Sprite sprite = statSprites[6];
            g.drawImage(sprite,
                    startX + bindWidth + 10,
                    y - sprite.getHeight() / 2);
        }
    }

    public Sprite getBackSprite() {
        return cardSprites[53];
    }

    public Sprite getFrameSprite() {
        return frameSprite;
    }

    /**
     * Draws in two passes: unselected cards at rest first, then selected cards on top, shifted by
     * the drag offset and outlined in yellow during the local turn. The stroke width is saved and
     * restored around both passes.
     */
    public void drawHandCards(CanvasPainter g) {
        int yStart = getHandY();
        // 手札
        Card[] cards = getHand();
        g.pushStrokeWidth();
        g.setStrokeWidth(5.0F);
        if (countHandCards() > 0) {
            int startX = getHandStartX(cards.length);
            for (int i = 0; i < cards.length; i++) {
                if (cards[i] == null) {
                    continue;
                }
                if (selected[i]) {
                    continue;
                }
                int cardX = i * 88 + startX;
                g.drawImage(getCardSprite(cards[i]), cardX, yStart);
                if (i == selectedIndex) {
                    // 選択中カードを強調表示するための枠線
                    g.setColor(ArgbColor.red);
                    g.strokeRoundRect(
                            cardX - 3, yStart - 3, 84, 114, 6, 6);
                }
            }
            for (int i = 0; i < cards.length; i++) {
                if (cards[i] == null) {
                    continue;
                }
                if (!selected[i]) {
                    continue;
                }
                int cardX = i * 88 + startX;
                cardX = Truncator.truncate(cardX + (dragX - dragStartX));
                int cardY = Truncator.truncate(yStart + (dragY - dragStartY));
                g.drawImage(getCardSprite(cards[i]), cardX, cardY);
                if (isTurnStarted()) {
                    // 選択中カードを強調表示するための枠線
                    g.setColor(ArgbColor.yellow);
                    g.strokeRoundRect(
                            cardX - 2, cardY - 2, 82, 112, 6, 6);
                }
            }
        }
        g.popStrokeWidth();
    }

    public int getHandStartX(int count) {
        // Centres count cards of 78 px with 10 px gaps. Example: 5 cards need 430 px, so with
        // width 800 the row starts 185 px right of the table's left edge.
        return tableBox.getLeft()
                + (getContentWidth() - (count * 78 + (count - 1) * 10)) / 2;
    }

    public int getPlayedStartX(int count) {
        return tableBox.getLeft() + (getContentWidth()
                - (count * 78 + (count - 1) * 10)) / 2;
    }

    private final void drawPlayedCardsBanner(CanvasPainter g) {
        if (bannerQueue.hasEffects()) {
            bannerQueue.render(g);
        }
    }

    public int getDeckY() {
        return getHandY();
    }

    /**
     * From turn 2 on, a copy offset by 4 px is drawn under the played cards. Cards with a kicker
     * get an icon and rank label.
     */
    public void drawPlayedCards(CanvasPainter g, Card[] cards) {
        if (cards == null || cards.length <= 0) {
            return;
        }
        final int yStart = getPlayedY();
        int startX = getPlayedStartX(cards.length);
        if (1 < gameState.getTurn()) {
            for (int i = 0; i < cards.length; i++) {
                int cardX = i * 88 + startX;
                g.drawImage(getCardSprite(cards[i]), cardX + 4, yStart + 4);
            }
        }
        for (int i = 0; i < cards.length; i++) {
            int cardX = startX + i * 88;
            g.drawImage(getCardSprite(cards[i]), cardX, yStart);
            if (cards[i].kicker != null) {
                drawCardLabel(
                        g,
                        cards[i].kicker,
                        cardX, yStart, 78,
                        16,
                        14);
            }
        }
    }

    public int getOpponentStackX(int cardCount) {
        // Moves the anchor right by 3 px per extra layer, so the pile's top layer keeps its place
        // as the pile grows.
        return getOpponentStackBaseX() + (stackHeight(cardCount) - 1) * 3;
    }

    public boolean isRapidModeOn() {
        return rapidModeLabel.isChecked();
    }

    public CardDeck getDeck() {
        return drawDeck;
    }

    public int getStackX(int cardCount) {
        return getStackBaseX() + (stackHeight(cardCount) - 1) * 3;
    }

    public int getPlayedY() {
        // 13 px below the opponent's row, which ends at 10 + 108 = 118.
        return tableBox.getTop() + 131;
    }

    public Card[] getPlayedCards() {
        return gameState.getCards();
    }

    public int getPlayedCardX(int count, int index) {
        return getPlayedStartX(count) + index * 88;
    }

    /**
     * Shown only after dealing, with no result and no running animation: bottom-left during the
     * local turn, top-right otherwise.
     */
    private final void drawTurnLabel(CanvasPainter g) {
        if (getLastResult() != null) {
            return;
        }
        if (effectQueue.hasEffects()) {
            return;
        }
        if (!dealt) {
            return;
        }
        StringResolver res = AppRegistry.getPrimaryStrings();
        g.applyFontSpec(new FontStyle(14));
        String message;
        int x;
        int y;
        if (isTurnStarted()) {
            // プレイヤーの手番
            x = 15;
            y = 356;
            message = res.getStringByName("two_your_turn");
        } else {
            // プレイヤーの手番では無い
            message = res.getStringByName("two_opponents_turn");
            x
                    = getContentWidth()
                    - 15
                    - g.measureTextWidth(message);
            y = 18;
        }
        g.setColor(ArgbColor.white);
        g.drawText(message, tableBox.getLeft() + x, tableBox.getTop() + y);
    }

    public int getStackBaseX() {
        // Just right of the fifth slot of a five-card row, 3 px less than a full 10 px gap.
        return getHandCardX(5, 4) + 78 + 10 - 3;
    }

    public int getHandCardX(int count, int i) {
        return getHandStartX(count) + i * 88;
    }

    public int getOpponentStackY() {
        return getOpponentHandY();
    }

    public int getOpponentStackBaseX() {
        // Left of the first slot of a five-card row: one card width, one gap and 9 px more.
        return getHandCardX(5, 0) - 78 - 10 - 9;
    }

    public int getHandY() {
        // Bottom row: 370 - 108 - 10 - 5, so 247 px below the table top.
        return tableBox.getTop() + CONTENT_HEIGHT - 108 - 10 - 5;
    }

    /**
     * Values 0 to 3 map to icons 0 to 3; any other value gets icon 4. Icons 5 and 6 are used
     * directly by drawStats.
     */
    public Sprite getStatSprite(int value) {
        switch (value) {
            case 0: {
                return statSprites[0];
            }
            case 1: {
                return statSprites[1];
            }
            case 2: {
                return statSprites[2];
            }
            case 3: {
                return statSprites[3];
            }
            default: {
                return statSprites[4];
            }
        }
    }

    @Override
    public boolean isMyTurn() {
        // True as soon as a deck exists and no result has been recorded.
        if (getLastResult() != null) {
            return false;
        }
        if (drawDeck == null) {
            return false;
        }
        return true;
    }

    private final void playSelected(boolean[] selected) {
        // Both buttons are locked before playing so a second tap cannot start another play.
        setButtonsEnabled(false);
        Card[] cards = pendingPlays[0].getCards();
        if (pendingPlays.length == 1) {
            // 手札から出す（一通りの組み合わせのみが存在する場合）
            enqueueEffect(new TurnEffect(
                    this, rules, selected, countHandCards(), cards, player, true));
            player.discardCards(cards);
            localPlays.add(cards);
            return;
        }
        // 組み合わせが複数有るため，場に出す組み合わせを選択させる
        Sprite[] sprites = new Sprite[pendingPlays.length];
        for (int i = 0; i < pendingPlays.length; i++) {
            sprites[i] = renderCards(pendingPlays[i].getCards());
        }
        game.setEvent(new ComboChoiceScreen(this, sprites, selected));
    }

    /**
     * Renders cards scaled to 62 x 86 px, 72 px apart with a 10 px left margin, on a canvas filled
     * with a key colour. That colour is passed to ColorKeyFilter, and the filtered copy is
     * returned. Example: 3 cards give a 226 x 96 canvas.
     */
    private final Sprite renderCards(Card[] cards) {
        int width = cards.length * 72 + 10;
        Sprite result = game.createImage(width, 96);
        CanvasPainter g = game.createGraphics(result);
        ArgbColor transColor = new ArgbColor(0, 0, 1);
        g.setColor(transColor);
        g.fillRect(0, 0, result.getWidth(), result.getHeight());
        for (int i = 0; i < cards.length; i++) {
            int x = i * 72 + 10;
            int y = 5;
            Sprite sprite = getCardSprite(cards[i]);
            double effectScaleX = 62.0 / sprite.getWidth();
            double effectScaleY = 86.0 / sprite.getHeight();
            g.pushMatrix();
            // Scaling is done around the card's top-left point so the position stays fixed.
            g.translate(x, 5.0);
            g.scale(effectScaleX, effectScaleY);
            g.translate(-x, -5.0);
            g.drawImage(sprite, x, y);
            g.popMatrix();
            if (cards[i].isJoker() && cards[i].kicker != null) {
                drawCardLabel(
                        g,
                        cards[i].kicker,
                        x, y, 62,
                        16,
                        14);
            }
        }
        game.drawOverlay(g, result);
        Sprite paddedResult = SpriteUtils.applyFilter(
                result, new ColorKeyFilter(transColor.getRgb(), 0));
        result.releaseIfUncached();
        return paddedResult;
    }

    public int getContentWidth() {
        return drawWidth;
    }

    public Sprite getCardSprite(Card card) {
        // The card's string form is parsed as a sprite index; every value of 53 or more shares
        // slot 52.
        int id = Integer.parseInt(card.toString());
        return cardSprites[id >= 53 ? 52 : id];
    }

    /**
     * Draws a suit icon scaled to iconSize just left of the centre of the card area and the rank
     * text starting at the centre. Suits 1 and 2 are drawn in red, all others in black.
     */
    public void drawCardLabel(
            CanvasPainter g,
            Card card,
            int x, int y, int width, int iconSize, int fontSize) {
        Sprite sprite = getStatSprite(card.suit);
        double effectScaleX = iconSize / (double) sprite.getWidth();
        int centerX = x + width / 2;
        int iconX = centerX - iconSize;
        int iconY = y + 10;
        g.pushMatrix();
        g.translate(iconX, iconY);
        g.scale(effectScaleX, effectScaleX);
        g.translate(-iconX, -iconY);
        g.drawImage(sprite, iconX, iconY);
        g.popMatrix();
        g.setColor(
                card.suit == 1 || card.suit == 2
                        ? ArgbColor.red
                        : ArgbColor.black);
        g.applyFontSpec(new FontStyle(fontSize));
        g.drawText(card.rankText(), centerX, iconY + iconSize - g.getDescent());
    }

}
