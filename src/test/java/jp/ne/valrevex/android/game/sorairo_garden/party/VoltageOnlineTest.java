/*
 * Runs one online voltage battle to its result between two clients on the local server. The test
 * starts a second JVM with this JVM's java command, arguments and class path, runs the nested Bob
 * test there through JUnitCore, and queues each line of its output. Bob waits in the first room.
 * Alice waits until bob is that room's first waiting entry, challenges him, and fields one archer
 * against his knight. Both sides then run play, which attacks the first living enemy whenever
 * commands open. Bob prints his play string after "result ", and alice checks it against her own
 * with the sides and the outcome mirrored.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import static jp.ne.valrevex.android.game.sorairo_garden.party.VoltageBattleTest.attack;
import static jp.ne.valrevex.android.game.sorairo_garden.party.VoltageBattleTest.commandsOpen;
import static jp.ne.valrevex.android.game.sorairo_garden.Host.field;
import static jp.ne.valrevex.android.game.sorairo_garden.party.VoltageBattleTest.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.battle.panel.PartyScreen;
import jp.ne.valrevex.android.game.sorairo_garden.chat.RoomMember;
import jp.ne.valrevex.android.game.sorairo_garden.ui.OpponentPanel;

/**
 * A voltage battle between two clients played to its result: alice here, bob in a second JVM
 * (the nested class Bob); parties, seed and commands pass through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps at the widgets as laid out with real text sizes
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class VoltageOnlineTest
{
    /**
     * T bounds every wait that depends on the other client: its start-up, the challenge, the whole
     * battle and bob's result line.
     */
    static final long T = 240000; // the other JVM starts its own Robolectric

    @Test
    public void battleBetweenTwoClients() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        // Uses the current java executable plus this JVM's input arguments, so the child starts
        // with the same settings.
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().get()));
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", Bob.class.getName()));
        // Merging stderr into stdout leaves a single stream to drain, so the child cannot stall on
        // an unread pipe.
        Process bobJvm = new ProcessBuilder(command).redirectErrorStream(true).start();
        BlockingQueue<String> bobSays = new LinkedBlockingQueue<>();
        // Drains bob's output on its own thread, echoing each line with a "bob: " prefix and
        // queueing it for the result search.
        new Thread(() -> new BufferedReader(new InputStreamReader(bobJvm.getInputStream())).lines().forEach(line -> {
            System.out.println("bob: " + line);
            bobSays.add(line);
        })).start();
        try
        {
            Host host = new Host(Host.LOCAL);
            VoltageGameScene lobby = VoltageBattleTest.enterLobby(host);
            OpponentPanel room = ((OpponentPanel[])field(lobby, "rooms"))[0];
            // Bob must already be waiting in room 0 before the challenge, so alice polls that
            // room's first waiting entry.
            assertTrue(host.await(() -> "bob".equals(((RoomMember[])field(lobby, "waitingEntries"))[0].userId), T));
            host.tap(field(room, "actionButton")); // challenge bob
            assertTrue(host.await(() -> host.top() instanceof PartyScreen, 60000));
            if (Host.openDialog() != null) // bob's yes
                Host.openDialog().dismiss();
            place(host, CharacterType.ARCHER_M, 0, 0);
            host.tap(560, 198); // leader
            host.tap(550, 15); // battle!
            // getScene with the room's id gives the battle scene that play drives.
            String mine = play(host, (BattleScene)lobby.getScene(room.getId()));
            String bobs = "";
            while (!bobs.contains("result "))
                bobs = bobSays.poll(T, TimeUnit.MILLISECONDS);
            // bob's view is alice's with the sides swapped
            String[] b = bobs.substring(bobs.indexOf("result ") + 7).split(" ");
            // Swapping through "x" lets win and lose trade places without the second replace
            // undoing the first; draw stays as it is. For example, bob's "KNIGHT_M:0 ARCHER_M:50
            // lose" must equal alice's "ARCHER_M:50 KNIGHT_M:0 win".
            assertEquals(mine, b[1] + " " + b[0] + " " + b[2].replace("lose", "x").replace("win", "lose").replace("x", "win"));
            host.close();
        }
        finally
        {
            // Runs on every way out, so bob's JVM does not outlive a failed assertion.
            bobJvm.destroy();
        }
    }

    /** Attacks the first living enemy at each of the player's turns; "own-HPs enemy-HPs outcome". */
    static String play(Host host, BattleScene b)
    {
        TurnManager battle = b.getTurnManager();
        // The predicate both acts and checks: each poll that finds commands open attacks, and the
        // loop ends once a result exists.
        assertTrue(host.await(() -> {
            if (commandsOpen(b))
                attack(host, b, battle.getSecondSide().getLivingMembers()[0]);
            return b.getLastResult() != null;
        }, T));
        // In this outcome, the second side finished means the enemies are done, so it reads as a
        // win. The first side finished reads as a loss, and neither as a draw.
        int result = (Integer)field(b, "battleResult");
        return hps(battle.getFirstSide()) + " " + hps(battle.getSecondSide()) + " "
                + (TurnManager.hasSecondSideFinished(result) ? "win" : TurnManager.hasFirstSideFinished(result) ? "lose" : "draw");
    }

    /**
     * Joins "JOB:HP" for each member in member order; the first entry gets no comma because the
     * builder is still empty.
     */
    static String hps(Party side)
    {
        StringBuilder s = new StringBuilder();
        for (Combatant c : side.getMembers())
            s.append(s.length() == 0 ? "" : ",").append(c.getJob()).append(':').append(c.getHp());
        return s.toString();
    }

    /** The second client: waits in the first room, accepts alice's challenge and plays. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
    public static class Bob
    {
        @Test
        public void acceptAndPlay() throws Exception
        {
            Host host = new Host(Host.LOCAL);
            VoltageGameScene lobby = VoltageBattleTest.enterLobby(host, "bob", "bob-pass");
            OpponentPanel room = ((OpponentPanel[])field(lobby, "rooms"))[0];
            // Waiting in room 0 is what makes bob the first waiting entry that alice polls for.
            host.tap(field(room, "actionButton")); // wait here
            // Alice's challenge arrives as an alert, and its positive button accepts it.
            assertTrue(host.await(() -> Host.openDialog() != null, T));
            ((AlertDialog)Host.openDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(host.await(() -> host.top() instanceof PartyScreen, 60000));
            place(host, CharacterType.KNIGHT_M, 0, 0);
            host.tap(560, 198); // leader
            host.tap(550, 15); // battle!
            // The "result " prefix is what alice's reader searches bob's output for.
            System.out.println("result " + play(host, (BattleScene)lobby.getScene(room.getId())));
            host.close();
        }
    }
}
