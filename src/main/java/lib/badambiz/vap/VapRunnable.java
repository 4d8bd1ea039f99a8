package lib.badambiz.vap;

/**
 * A task for VapUtils.runOnUi and VapListener's completion; what it throws is reported there.
 */
@FunctionalInterface
public interface VapRunnable {
    void run() throws Exception;
}
