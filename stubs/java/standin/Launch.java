// Stand-in for Fabric Loader's launcher: reads fabric.mod.json, applies the mod's mixins with the real Mixin library,
// then starts the game (Host) inside a class loader that passes every game and mod class through the Mixin transformer.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launch {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        JsonObject mod;
        try (Reader reader = new InputStreamReader(
                Launch.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        mod.getAsJsonArray("mixins").forEach(config -> Mixins.addConfiguration(config.getAsString()));
        // gotoPhase is not public, so it is reached by reflection, and both phases are entered
        // before the first game class loads.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        ClassLoader game = new GameClassLoader(Launch.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(game);
        game.loadClass("standin.Host").getMethod("run", String[].class, JsonObject.class).invoke(null, args, mod);
    }

    /** Defines the game's and the mod's classes itself, as the Mixin transformer leaves them; the rest comes from its parent. */
    static final class GameClassLoader extends ClassLoader {
        private static final List<String> GAME = List.of(
                "net.minecraft.", "com.mojang.", "net.fabricmc.", "com.renvovik.", "standin.Host");

        GameClassLoader(ClassLoader parent) {
            super(parent);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Only classes under these prefixes go through the Mixin transformer; any other class
            // comes from the parent untouched, so a mixin that targets such a class is never
            // applied.
            if (GAME.stream().noneMatch(name::startsWith)) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes;
                    try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                        if (in == null) {
                            throw new ClassNotFoundException(name);
                        }
                        bytes = MixinService.transformer.transformClassBytes(name, name, in.readAllBytes());
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                return loaded;
            }
        }
    }
}
