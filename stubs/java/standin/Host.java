// Stand-in for Fabric Loader and the game: creates and calls the mod's client entrypoint, then runs the game,
// 20 ticks a second, taking typed commands (keys, mouse, Sound Options, volume, screenshots) from standard input.
package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.options.SoundOptionsScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.sounds.SoundSource;

public final class Host {
    private static final long TICK_NANOS = 50_000_000L;
    private static final String USAGE = "commands: key LETTER | click X Y | drag X1 Y1 X2 Y2 | scroll X Y AMOUNT"
            + " | options | volume V | wait SECONDS | shot FILE.png | quit";

    private static long waitUntil;

    public static void run(String[] args, JsonObject mod) throws Exception {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                FabricLoader.getInstance().setGameDir(Path.of(args[i + 1]));
            }
        }
        // Only client entrypoints run, and each must be a plain class-name string; Fabric Loader
        // also runs the main entrypoints first and accepts object entries with an adapter, which
        // getAsString here cannot read.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Class<?> type = Class.forName(entrypoint.getAsString(), true, Host.class.getClassLoader());
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        for (KeyMapping mapping : KeyMappingHelper.REGISTERED) {
            System.out.println("[Loader] Key mapping: " + mapping);
        }

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (Exception ignored) {
                // end of input
            }
            input.add("quit");
        }, "Host-Input");
        reader.setDaemon(true);
        reader.start();

        Minecraft mc = Minecraft.getInstance();
        System.out.println("[Game] Started in " + FabricLoader.getInstance().getGameDir() + "; " + USAGE);
        // After a stall (the blocking Add Track dialog, say) the clock starts again rather than catching up in a burst.
        for (long next = System.nanoTime(); ; next = Math.max(next + TICK_NANOS, System.nanoTime())) {
            mc.tick();
            // One command a tick, so that what it starts (a key's click, say) is taken up by the next tick.
            String line = System.nanoTime() >= waitUntil ? input.poll() : null;
            if (line != null) {
                if (line.trim().equals("quit")) {
                    return;
                }
                try {
                    command(mc, line.trim().split("\\s+"));
                } catch (RuntimeException | java.io.IOException e) {
                    System.out.println("[Game] Can't read '" + line + "' (" + e + "); " + USAGE);
                }
            }
            Thread.sleep(Math.max(0, (next + TICK_NANOS - System.nanoTime()) / 1_000_000));
        }
    }

    private static void command(Minecraft mc, String[] c) throws java.io.IOException {
        switch (c[0]) {
            case "" -> { }
            case "key" -> {
                int key = Character.toUpperCase(c[1].charAt(0));
                KeyMappingHelper.REGISTERED.stream().filter(m -> m.getKey() == key).forEach(KeyMapping::click);
            }
            case "click" -> {
                MouseButtonEvent at = new MouseButtonEvent(number(c[1]), number(c[2]));
                // A click is a press and a release at one point, with no drag between them, and
                // both happen within one tick.
                if (mc.screen != null) mc.screen.mouseClicked(at, false);
                if (mc.screen != null) mc.screen.mouseReleased(at);
            }
            case "drag" -> {
                MouseButtonEvent from = new MouseButtonEvent(number(c[1]), number(c[2]));
                MouseButtonEvent to = new MouseButtonEvent(number(c[3]), number(c[4]));
                if (mc.screen != null) mc.screen.mouseClicked(from, false);
                if (mc.screen != null) mc.screen.mouseDragged(to, to.x() - from.x(), to.y() - from.y());
                if (mc.screen != null) mc.screen.mouseReleased(to);
            }
            case "scroll" -> {
                if (mc.screen != null) mc.screen.mouseScrolled(number(c[1]), number(c[2]), 0, number(c[3]));
            }
            case "options" -> mc.setScreen(new SoundOptionsScreen(mc.screen, mc.options));
            case "volume" -> {
                mc.options.setSoundSourceVolume(SoundSource.MUSIC, (float) number(c[1]));
                System.out.println("[Game] Music volume: " + c[1]);
            }
            case "wait" -> waitUntil = System.nanoTime() + (long) (number(c[1]) * 1e9);
            case "shot" -> {
                int scale = 2;
                BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH * scale, Minecraft.GUI_HEIGHT * scale,
                        BufferedImage.TYPE_INT_RGB);
                // Only the current screen is drawn, at a fixed GUI scale of 2, and with no screen
                // the image stays black, whereas a game screenshot holds the whole frame.
                if (mc.screen != null) mc.screen.extractRenderState(new GuiGraphicsExtractor(image, scale), -1, -1, 0);
                ImageIO.write(image, "png", new File(c[1]));
                System.out.println("[Game] Saved " + c[1]);
            }
            default -> throw new IllegalArgumentException("unknown command");
        }
    }

    private static double number(String text) {
        return Double.parseDouble(text);
    }
}
