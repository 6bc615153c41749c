// Stand-in for the consent SDK's (UMP) background executor: runs each task on a background thread.
package L0;

import java.util.concurrent.Executor;

public class BackgroundExecutor implements Executor {
    @Override
    public void execute(Runnable task) {
        new Thread(task, "consent").start();
    }
}
