// Stand-in for the engine's transaction notifier: one built inside a transaction is told how it ends.
package com.lanbeto.platform.swbuiltin;

import com.lanbeto.platform.Transaction;

public abstract class TransactionNotifier
{
    protected TransactionNotifier()
    {
        Transaction.addNotifier(this);
    }

    public void onPrepare()
    {
    }

    public void onRollback()
    {
    }

    public void onCommit()
    {
    }
}
