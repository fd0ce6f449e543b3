/* Stand-in for the HOS SDK's TaskExecutor: one background thread that runs the SDK's tasks in order. */
package tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }
}
