package com.lanbeto.platform.flusher;

/**
 * Flush notifier of a managed class: installed with FlushManager.setNotifier,
 * it is asked before each object of the class is flushed from memory.
 */
public abstract class Notifier<T> extends NotifierBase
{
    protected Notifier(Class<T> targetClass)
    {
        mTargetClassName = targetClass.getName();
        mTargetClass = targetClass;
    }

    /**
     * @return true to let the object be flushed, false to keep it in memory
     */
    public abstract boolean isFlushable(T object);

    @Override
    protected final boolean flushable(Object object)
    {
        return isFlushable(mTargetClass.cast(object));
    }

    final String mTargetClassName;
    private final Class<T> mTargetClass;
}
