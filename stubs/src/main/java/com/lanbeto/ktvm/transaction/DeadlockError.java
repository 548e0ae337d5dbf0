// Stand-in for the engine's deadlock error; the in-memory store takes no locks, so only callers raise it.
package com.lanbeto.ktvm.transaction;

public class DeadlockError extends Error
{
    private final int m_deadlockType;

    public DeadlockError(String message, int deadlockType)
    {
        super(message);
        m_deadlockType = deadlockType;
    }

    public int getDeadlockType()
    {
        return m_deadlockType;
    }
}
