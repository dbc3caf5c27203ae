package com.valrirel.fangyan;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Test support, run by Robolectric before each test's app start: the phone's shared storage is
 * mounted, as on a device, and is one card for the whole JVM, since the app keeps its storage paths
 * for the life of its process; it is emptied before each start. Each JVM (two run at a time) has a
 * card of its own.
 */
public class DeviceStorage implements TestEnvironmentLifecyclePlugin {

    private static final Path CARD = new File("target/device-storage/" + ProcessHandle.current().pid())
            .getAbsoluteFile().toPath();

    @Override
    public void onSetupApplicationState() {
        if (Files.exists(CARD)) {
            try (Stream<Path> files = Files.walk(CARD)) {
                files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(CARD)).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        CARD.toFile().mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(CARD);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
