/*
 * Provides one shared runner with a single-thread executor for immediate tasks and a single-thread
 * scheduler. execute() replaces the executor whenever it has been shut down, so tasks can be
 * submitted again after shutdown(). shutdown() cancels any pending scheduled futures, shuts down
 * both services and waits up to timeoutSeconds for each.
 */
package cn.jiguang.report;

import cn.jiguang.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
   private static final String[] STRINGS;

   private static TaskExecutor INSTANCE;
   /**
    * Weak references keep this list from holding futures reachable; entries whose future has been
    * collected are skipped during shutdown.
    */
   private ArrayList<WeakReference<ScheduledFuture<?>>> pendingTasks = new ArrayList<>();
   private ExecutorService executor = Executors.newSingleThreadExecutor();
   private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
   /**
    * Applied to each awaitTermination call separately, so shutdown can block for up to about twice
    * this many seconds.
    */
   private long timeoutSeconds = 5L;

   // Decodes the masked string table and creates the shared instance.
   static {
      String[] table = new String[2];
      String encoded = "";
      int stage = -1;
      int slot = 0;
      decode:
      while(true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos;
         int ready;
         if(length <= 1) {
            pos = 0;
            ready = 0;
         } else {
            pos = 0;
            ready = 1;
         }

         while(true) {
            if(ready == 0) {
               char ch = chars[pos];
               int key;
               // The mask byte cycles with position modulo 5, so position 6 (6 % 5 = 1) is XORed
               // with 72.
               switch(pos % 5) {
               case 0:
                  key = 95;
                  break;
               case 1:
                  key = 72;
                  break;
               case 2:
                  key = 53;
                  break;
               case 3:
                  key = 97;
                  break;
               default:
                  key = 58;
                  break;
               }
               chars[pos] = (char) (key ^ ch);
               pos++;
               ready = 1;
               continue;
            }

            if(length <= pos) {
               String decoded = new String(chars).intern();
               // The default branch (stage -1) fills slot 0, then stage 0 fills slot 1. The
               // instance is created only after STRINGS is assigned, so its log calls find the
               // table ready.
               switch(stage) {
               case 0:
                  table[slot] = decoded;
                  STRINGS = table;
                  INSTANCE = new TaskExecutor();
                  break decode;
               default:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 0;
                  slot = 1;
                  continue decode;
               }
            }

            ready = 0;
         }
      }
   }

   private TaskExecutor() {
   }

   public static TaskExecutor getInstance() {
      return INSTANCE;
   }

   /**
    * Tasks run one at a time in submission order on the single worker thread.
    */
   public final void execute(Runnable runnable) {
      if(this.executor.isShutdown()) {
         this.executor = Executors.newSingleThreadExecutor();
      }

      this.executor.execute(runnable);
   }

   public final void shutdown() {
      try {
         for(WeakReference<ScheduledFuture<?>> reference : this.pendingTasks) {
            ScheduledFuture<?> future = reference.get();
            if(future != null) {
               // Cancelling with false lets a task that is already running finish, while futures
               // not yet started are dropped.
               future.cancel(false);
            }
         }

         this.pendingTasks.clear();
         if(!this.executor.isShutdown()) {
            this.executor.shutdown();
         }

         if(!this.scheduler.isShutdown()) {
            this.scheduler.shutdown();
         }

         // Both services are shut down before either wait, so they drain at the same time.
         this.executor.awaitTermination(this.timeoutSeconds, TimeUnit.SECONDS);
         this.scheduler.awaitTermination(this.timeoutSeconds, TimeUnit.SECONDS);
      } catch (Exception e) {
         if(e instanceof InterruptedException) {
            // Restores the interrupt flag that awaitTermination cleared, so callers can still see
            // the interruption.
            Thread.currentThread().interrupt();
         }
         Logger.warn(STRINGS[1], STRINGS[0] + e.getMessage());
      }

   }
}
