/*
 * Replaces JUnit's per-class run with a per-method one: runChild builds a new MIDletClassLoader
 * through freshLoader, loads the test class by name in it, and lets a nested Fresh runner build
 * that method's usual statement. One headless MicroEmulator is set up on the first call and kept
 * in a static field. Each later call only resets the bridge's MIDlet context and the record store,
 * and makes a new loader.
 */
package game;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.log.Logger;
import org.microemu.log.LoggingEvent;
import org.microemu.log.StdOutAppender;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs each test method in its own MicroEmulator MIDletClassLoader, as the emulator loads a MIDlet: the game's
 * classes are rewritten (resources load as on a phone) and every method starts with fresh statics and empty RMS.
 * Classes from the test output are loaded by that loader too, but not rewritten (its old ASM cannot read lambdas).
 * Only @Before/@After/@Rule run per method; @BeforeClass/@AfterClass are not run.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {
    /**
     * Set up by the first freshLoader call and reused by each later one.
     */
    private static Common common;

    public EmulatorRunner(Class<?> c) throws InitializationError {
        super(c);
    }

    @Override
    protected Statement classBlock(RunNotifier notifier) {
        // Only the per-child statements run; no class-level statement wraps them.
        return childrenInvoker(notifier);
    }

    @Override
    protected void runChild(final FrameworkMethod method, RunNotifier notifier) {
        // An ignored method is reported without building a loader.
        if (isIgnored(method)) {
            notifier.fireTestIgnored(describeChild(method));
            return;
        }
        runLeaf(new Statement() {
            public void evaluate() throws Throwable {
                // Loaded through the new loader, this is a different class from the one the runner
                // was built on, with its own statics.
                Class<?> c = freshLoader().loadClass(getTestClass().getName());
                // The method is looked up again by name in the reloaded class, with no parameter
                // types, so test methods must take none.
                new Fresh(c).methodBlock(new FrameworkMethod(c.getMethod(method.getName()))).evaluate();
            }
        }, describeChild(method), notifier);
    }

    static class Fresh extends BlockJUnit4ClassRunner {
        Fresh(Class<?> c) throws InitializationError {
            super(c);
        }

        /**
         * Redeclared here so that methodBlock, protected in a class of another package, can be
         * called from runChild in this package.
         */
        protected Statement methodBlock(FrameworkMethod m) {
            return super.methodBlock(m);
        }
    }

    @SuppressWarnings("deprecation") // MIDletResourceLoader.classLoader, where the rewritten resource calls look
    private static ClassLoader freshLoader() throws Exception {
        if (common == null) {
            Logger.removeAllAppenders(); // the MIDlet's output and MicroEmulator's warnings, less its note on each class
            Logger.setLocationEnabled(false);
            Logger.addAppender(new StdOutAppender() {
                public void append(LoggingEvent e) {
                    if (e.getLevel() > LoggingEvent.DEBUG && !e.getMessage().startsWith("Loading MIDlet class")) {
                        super.append(e);
                    }
                }
            });
            new Headless();
            // The emulator built by Headless is taken back from MIDletBridge as a Common and set
            // up with in-memory RMS and the default device.
            common = (Common) MIDletBridge.getMicroEmulator();
            common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")), new DeviceEntry("Default device",
                    null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            // headless MicroEmulator paints the canvas on each repaint(); here only the test paints (Phone.frame)
            Field f = Common.class.getDeclaredField("emulatorContext");
            f.setAccessible(true);
            Object context = f.get(common);
            f = context.getClass().getDeclaredField("displayComponent");
            f.setAccessible(true);
            // With an empty repaintRequest, repaint() paints nothing.
            f.set(context, new NoUiDisplayComponent() {
                public void repaintRequest(int x, int y, int width, int height) {
                }
            });
        }
        // On each call the bridge gets the shared emulator back, drops the previous MIDlet's
        // context, and gets a new in-memory record store, so every method starts with empty RMS.
        MIDletBridge.setMicroEmulator(common);
        MIDletBridge.clear();
        MIDletBridge.setThreadMIDletContext(null);
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        // The directory or jar that holds this class, that is, the test output.
        final File tests = new File(EmulatorRunner.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        MIDletClassLoader cl = new MIDletClassLoader(EmulatorRunner.class.getClassLoader()) {
            public boolean classLoadByParent(String name) {
                // These packages come from the parent, so the runner and the reloaded test share
                // JUnit's, Hamcrest's and MicroEmulator's classes instead of getting second
                // copies.
                return name.startsWith("org.junit.") || name.startsWith("org.hamcrest.")
                        || name.startsWith("org.microemu.") || name.startsWith("jdk.") || super.classLoadByParent(name);
            }

            protected Class<?> findClass(String name) throws ClassNotFoundException {
                // A class found in the test output is defined straight from its file's bytes; any
                // other name goes to MIDletClassLoader's own findClass.
                File f = new File(tests, name.replace('.', '/') + ".class");
                if (!f.isFile()) {
                    return super.findClass(name);
                }
                try {
                    byte[] b = Files.readAllBytes(f.toPath());
                    return defineClass(name, b, 0, b.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        cl.configure(new MIDletClassLoaderConfig(), true);
        // The game's classes are added before the test output, so a name found in both comes from
        // the game's location.
        cl.addURL(GameMidlet.class.getProtectionDomain().getCodeSource().getLocation());
        cl.addURL(tests.toURI().toURL());
        // Set on every call, so resource lookups go through the newest loader.
        MIDletResourceLoader.classLoader = cl;
        return cl;
    }
}
