/*
 * Provides one lazily created PathSelector holding a SelectConfigData, obtained through
 * getInstance, which reads the holder class's static field.
 */
package app.pathselect;

import com.molihuan.pathselector.dao.SelectConfigData;

public class PathSelector {
    //记录是否已经被反射破坏单例模式
    public static String guardKey;

    static {
        guardKey = "jofisdhgoergd54fgd65f4g";
    }

    public final SelectConfigData config = new SelectConfigData();

    /**
     * The first construction changes guardKey, so any later construction, such as a reflective
     * one, finds a different value and throws.
     */
    public PathSelector() {
        synchronized (PathSelector.class) {
            if (guardKey.equals("jofisdhgoergd54fgd65f4g")) {
                guardKey = "hkhd254if54shd52ufhs";
            } else {
                throw new RuntimeException("Do not use reflection to break the singleton pattern!");
            }
        }
    }

    public static PathSelector getInstance() {
        return PathSelector.InstanceHolder.getInstance();
    }

    /**
     * Creates the instance when the JVM first initializes this class, which happens once.
     */
    public static class InstanceHolder {
        public static final PathSelector instance = new PathSelector();

        public static PathSelector getInstance() {
            return instance;
        }
    }

    public SelectConfigData getConfig() {
        return config;
    }
}
