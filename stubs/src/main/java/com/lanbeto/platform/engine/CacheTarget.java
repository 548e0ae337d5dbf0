// Stand-in for the engine's "cache" administration target: shows and changes the caches through the
// cache manager.
package com.lanbeto.platform.engine;

import com.lanbeto.platform.CacheManager;
import com.lanbeto.platform.management.Command;
import com.lanbeto.platform.management.DefaultValue;
import com.lanbeto.platform.management.ManagementTarget;
import com.lanbeto.platform.management.Parameter;
import com.lanbeto.platform.management.Target;

@ManagementTarget(name = "cache", description = "the node's caches of managed objects")
public class CacheTarget extends Target
{
    @Command(description = "one row per cache")
    public void display()
    {
        setColumnNames(new String[] {"Name", "Types", "Instances", "Size Bytes", "Disabled", "Memory Utilization %"});
        for (CacheManager.Cache cache : CacheManager.getCaches())
        {
            StringBuilder types = new StringBuilder();
            for (Class<?> c : cache.getClasses())
            {
                types.append(types.length() == 0 ? "" : " ").append(c.getName());
            }
            addRow(new String[] {cache.getName(), types.toString(), String.valueOf(cache.getNumberInstances()),
                String.valueOf(cache.getCacheSizeBytes()), String.valueOf(cache.isDisabled()),
                String.valueOf(cache.getMemoryUtilization())});
        }
        commandComplete();
    }

    @Command(description = "create a cache (or resize it) to a percent of the memory")
    public void create(
        @Parameter(name = "name", required = true) String name,
        @Parameter(name = "percent", defaultValue = @DefaultValue("100")) Integer percent)
    {
        CacheManager.getOrCreateCache(name).setSizePercent(percent);
        commandComplete();
    }

    @Command(description = "put a managed type into a cache")
    public void addtype(
        @Parameter(name = "name", required = true) String name,
        @Parameter(name = "type", required = true) String type)
    {
        CacheManager.getOrCreateCache(name).addType(type);
        commandComplete();
    }

    @Command(description = "enable or disable a cache")
    public void enable(
        @Parameter(name = "name", required = true) String name,
        @Parameter(name = "enabled", defaultValue = @DefaultValue("true")) Boolean enabled)
    {
        if (enabled)
        {
            CacheManager.getOrCreateCache(name).enable();
        }
        else
        {
            CacheManager.getOrCreateCache(name).disable();
        }
        commandComplete();
    }

    @Command(description = "flush objects of a cache from memory (count 0: all)")
    public void flush(
        @Parameter(name = "name", required = true) String name,
        @Parameter(name = "count", defaultValue = @DefaultValue("0")) Long count)
    {
        long flushed = CacheManager.getOrCreateCache(name).flush(count);
        setColumnNames(new String[] {"Cache", "Flushed"});
        addRow(new String[] {name, String.valueOf(flushed)});
        commandComplete();
    }

    @Command(description = "delete a cache")
    public void delete(@Parameter(name = "name", required = true) String name)
    {
        if (!CacheManager.deleteCache(name))
        {
            commandFailed("cache " + name + " does not exist");
            return;
        }
        commandComplete();
    }
}
