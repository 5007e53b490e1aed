package jp.ne.valrevex.android.game.sorairo_garden;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs MainActivity under Robolectric, the Android host here (see Host),
 * pointed at the game server on -Dserver (default: the stand-in on this machine, started when
 * none is running there), follows a step file and saves pictures of what the game shows.
 *
 * mvn -q test -Dtest=Start [-Dsteps=FILE] [-Dserver=HOST] [-Dout=FOLDER]
 * A step file has one step a line: "tap X Y" (game coordinates), "drag X1 Y1 X2 Y2", "type TEXT", "wait MS",
 * "shot NAME".
 * With none it waits a few seconds and saves start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class Start
{
    @Test
    public void run() throws Exception
    {
        String server = System.getProperty("server", Host.LOCAL);
        File out = new File(System.getProperty("out", "target/start"));
        out.mkdirs();
        String steps = System.getProperty("steps", "");
        // Without a step file the only step is a four-second wait, after which start.png is saved.
        List<String> lines = steps.isEmpty() ? Collections.singletonList("wait 4000")
                : Files.readAllLines(new File(steps).toPath());

        Host.ensureServer(server);
        Host host = new Host(server);
        host.dialogTaps = true;
        boolean shot = false;
        for (String line : lines)
        {
            // The limit of 2 splits off only the step name, so a "type" step keeps the spaces in
            // its text. A blank line gives "", which is skipped.
            String[] w = line.trim().split("\\s+", 2);
            switch (w[0])
            {
            case "":
                break;
            case "tap":
                // A tap, drag, wait or shot step with too few numbers fails here with an index or
                // number format exception.
                String[] xy = w[1].split("\\s+");
                host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                break;
            case "type":
                // A bare "type" types an empty string instead of failing on the missing w[1].
                host.type(w.length > 1 ? w[1] : "");
                break;
            case "wait":
                host.pump(Long.parseLong(w[1]));
                break;
            case "drag":
                String[] d = w[1].split("\\s+");
                host.drag(Float.parseFloat(d[0]), Float.parseFloat(d[1]), Float.parseFloat(d[2]), Float.parseFloat(d[3]));
                break;
            case "shot":
                host.shot(new File(out, w[1] + ".png"));
                shot = true;
                break;
            // Lines starting with # are notes; any other unknown word stops the run.
            default:
                if (!w[0].startsWith("#"))
                    throw new IllegalArgumentException("unknown step: " + line);
            }
        }
        // start.png is written only when no shot step ran.
        if (!shot)
            host.shot(new File(out, "start.png"));
        host.close();
    }
}
