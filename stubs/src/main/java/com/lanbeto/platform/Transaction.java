// Stand-in for the engine's transaction: execute() runs the body on this thread as the active transaction
// (a nested one joins the active transaction), then calls the transaction notifiers with the outcome.
// A Rollback thrown by the body ends it as rolled back; other exceptions roll back and go on to the caller.
package com.lanbeto.platform;

import com.lanbeto.platform.swbuiltin.TransactionNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Transaction
{
    /** Thrown by a transaction body to roll it back. */
    public static class Rollback extends Exception
    {
        public Rollback()
        {
            super();
        }

        public Rollback(String message)
        {
            super(message);
        }

        public Rollback(Throwable cause)
        {
            super(cause);
        }

        public Rollback(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    public enum Result
    {
        COMMIT, ROLLBACK
    }

    private static final AtomicLong s_nextId = new AtomicLong(1);
    private static final ThreadLocal<Active> s_active = new ThreadLocal<>();

    private static final class Active
    {
        final String id;
        final String name;
        final List<TransactionNotifier> notifiers = new ArrayList<>();

        Active(String id, String name)
        {
            this.id = id;
            this.name = name;
        }
    }

    private final String m_name;

    public Transaction()
    {
        this(null);
    }

    public Transaction(String name)
    {
        m_name = name;
    }

    protected abstract void run() throws Rollback;

    public final Result execute()
    {
        if (s_active.get() != null)
        {
            try
            {
                run();
                return Result.COMMIT;
            }
            catch (Rollback ex)
            {
                return Result.ROLLBACK;
            }
        }
        Active active = new Active(s_nextId.getAndIncrement() + ":" + Thread.currentThread().getId(), m_name);
        s_active.set(active);
        boolean commit = false;
        try
        {
            run();
            commit = true;
        }
        catch (Rollback ex)
        {
            commit = false;
        }
        finally
        {
            try
            {
                // notifiers run inside the ending transaction; ones they add run too
                for (int i = 0; i < active.notifiers.size(); i++)
                {
                    TransactionNotifier n = active.notifiers.get(i);
                    if (commit)
                    {
                        n.onPrepare();
                        n.onCommit();
                    }
                    else
                    {
                        n.onRollback();
                    }
                }
            }
            finally
            {
                s_active.remove();
            }
        }
        return commit ? Result.COMMIT : Result.ROLLBACK;
    }

    public static boolean isActive()
    {
        return s_active.get() != null;
    }

    public static String getIdentifier()
    {
        Active active = s_active.get();
        if (active == null)
        {
            throw new IllegalStateException("no active transaction");
        }
        return active.id;
    }

    public String getName()
    {
        return m_name;
    }

    /** Called by a TransactionNotifier built inside a transaction. */
    public static void addNotifier(TransactionNotifier notifier)
    {
        Active active = s_active.get();
        if (active == null)
        {
            throw new IllegalStateException("no active transaction");
        }
        active.notifiers.add(notifier);
    }
}
