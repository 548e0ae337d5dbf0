// Stand-in for the engine's "flusher" administration target: the cache flusher's settings, and flushing
// the objects of a managed type one by one (asynchronously: the command reports each flushed object and
// ends when all are done, so the client polls it).
package com.lanbeto.platform.engine;

import com.lanbeto.platform.CacheManager;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.TypeDescriptor;
import com.lanbeto.platform.cache.CacheManagerUtils;
import com.lanbeto.platform.swbuiltin.TransactionNotifier;
import com.lanbeto.platform.management.Command;
import com.lanbeto.platform.management.ManagementTarget;
import com.lanbeto.platform.management.Parameter;
import com.lanbeto.platform.management.Target;

@ManagementTarget(name = "flusher", description = "the cache flusher")
public class FlusherTarget extends Target
{
    @Command(description = "the flusher's settings")
    public void display()
    {
        setColumnNames(new String[] {"Flush Interval Seconds", "Maximum Objects Per Flush"});
        addRow(new String[] {String.valueOf(CacheManagerUtils.getFlushIntervalSeconds()),
            String.valueOf(CacheManagerUtils.getMaxObjectsPerFlush())});
        commandComplete();
    }

    @Command(description = "change the flusher's settings")
    public void set(
        @Parameter(name = "interval") Long interval,
        @Parameter(name = "maximum") Long maximum)
    {
        CacheManager.CacheFlusher flusher = CacheManager.getCacheFlusher();
        if (interval != null)
        {
            flusher.setFlushIntervalSeconds(interval);
        }
        if (maximum != null)
        {
            flusher.setMaximumObjectsPerFlush(maximum);
        }
        commandComplete();
    }

    @Command(description = "flush every object of a managed type, reporting each")
    public void flush(@Parameter(name = "type", required = true) String type)
    {
        final Class<?> klass = TypeDescriptor.getDescriptor(type).getTypeClass();
        setColumnNames(new String[] {"Object", "Flushed"});
        Thread worker = new Thread(() -> new Transaction("flush " + type)
        {
            protected void run()
            {
                for (Object o : ManagedObject.extent(klass))
                {
                    CacheManager.CacheFlusher.flush(o);
                    addRow(new String[] {ManagedObject.objectToReference(o), String.valueOf(ManagedObject.isEmpty(o))});
                }
                commandComplete();
            }
        }.execute(), "flusher");
        // the work starts once the request's transaction has committed
        new TransactionNotifier()
        {
            @Override
            public void onCommit()
            {
                worker.start();
            }
        };
    }
}
