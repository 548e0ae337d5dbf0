package com.lanbeto.platform;

import com.lanbeto.platform.cache.CacheManagerUtils;
import com.lanbeto.platform.flusher.FlushManager;
import com.lanbeto.platform.flusher.Notifier;

import java.util.ArrayList;

/**
 * This class provides access to an API for managing caches. This API provides
 * access to both creating/deleting caches and managing the Cache object.
 */
public final class CacheManager {
	
	/**
	 * Error thrown if a cache is accessed when it has been destroyed.
	 */
	public static final class CacheDestroyed extends java.lang.Error {
		
		/**
		 * Error subclasses are Serializable, so a fixed version id is declared.
		 */
		public static final long serialVersionUID = 1L;
		
		public CacheDestroyed(String msg) {
			super(msg);
		}
		
	}

    /**
     * The Cache class provides access to all of the functionality that can be applied to a
     * resource cache.
     */
    public static final class Cache {
    	
        /**
         * @return Name of the cache.
         * @throws CacheDestroyed If the cache has been destroyed and is no
         * longer valid.
         */
        public String getName() throws CacheDestroyed {
        	// Called only so that a destroyed cache throws CacheDestroyed; the returned value is
        	// ignored.
        	isDisabled();
            return m_name;
        }
        
        
        /**
         * @return Classes in the cache, or an empty collection if the cache is empty.
         * @throws CacheDestroyed If the cache has been destroyed and is no
         * longer valid.
         */
        public Iterable<Class<?>> getClasses() throws CacheDestroyed {
      	    String[] classNames;
      	    try{
      	        classNames = CacheManagerUtils.getTypes(m_name);
      	    } catch (ResourceUnavailableException e) {
      	        throw new CacheDestroyed(e.getMessage());
      	    }
      	    // Names that do not resolve to a loadable class are skipped after a stack trace, so
      	    // the result can be shorter than the type list, or empty.
      	    ArrayList<Class<?>> classes = new ArrayList<Class<?>> (classNames.length);
      	    for(int i = 0; i < classNames.length; ++i) {
              try {
                  classes.add(Class.forName(classNames[i]));
              } catch (ClassNotFoundException e) {
                  e.printStackTrace();
              }
      	    }
      	    
      	    return classes;
        }

        /**
         * Changes the size of a cache in bytes.
         * 
         * @param size in bytes for the cache - this value must not be negative and
         * cannot be larger than the size specified at cache creation time.
         * @throws IllegalArgumentException If the size is negative or greater than
         * that specified when the cache is created.
         * @throws CacheDestroyed If the cache has been destroyed and is no
         * longer valid.
         */
        public void setSizeBytes(long size)
        throws IllegalArgumentException, CacheDestroyed
        {
            // m_memorySize is the size reported when this wrapper was made, and it is the upper
            // limit. Zero is accepted.
            if (size < 0 || size > m_memorySize) {
                throw new IllegalArgumentException("Invalid size " + size + ", maximum size allowed is " + m_memorySize);
            }
            try {
                CacheManagerUtils.setSizeBytes(m_name, size);
            } catch (ResourceUnavailableException e) {
                throw new CacheDestroyed(e.getMessage());
            }
        }

        /**
         * Changes the size of a cache by percent.
         * @param percent The percentage of the maximum size to which the cache is set.
         * @throws IllegalArgumentException If the percent is less than 1 or greater than 100.
         * @throws CacheDestroyed If the cache has been destroyed and is no
         * longer valid.
         */
        public void setSizePercent(int percent)
        throws CacheDestroyed
        {
            if (percent < 1 || percent > 100) {
                throw new IllegalArgumentException("Invalid percent " + percent);
            }
        	try {
        	    // The product is computed in long because m_memorySize is long, and the division
        	    // truncates. For example, 33 percent of 10 bytes sets 3 bytes.
        	    CacheManagerUtils.setSizeBytes(m_name, (percent * m_memorySize) / 100);
        	} catch (ResourceUnavailableException e) {
        	    throw new CacheDestroyed(e.getMessage());
        	}
        }

        /**
         * Disables the cache.
         * @throws CacheDestroyed If the cache has been destroyed and is no
         * longer valid.
         */
        public void disable() throws CacheDestroyed {
        	try {
        	    CacheManagerUtils.enable(m_name, false);
        	} catch (ResourceUnavailableException e) {
        	    throw new CacheDestroyed(e.getMessage());
        	}
        }

        /**
         * Enables the cache.
         * @throws CacheDestroyed If the cache has been destroyed and is no
         * longer valid.
         */
        public void enable() throws CacheDestroyed {
        	try {
        	    CacheManagerUtils.enable(m_name, true);
        	} catch (ResourceUnavailableException e) {
        	    throw new CacheDestroyed(e.getMessage());
        	}
        }

        /**
         * Flushes objects from the cache.
         * @param numberObjects The number of objects to attempt to flush.
         * @return The number of objects actually flushed.
         * @throws IllegalArgumentException If <code>numberObjects</code> is negative.
         * @throws CacheDestroyed If the cache has been destroyed and is no
         * longer valid.
         */
        public long flush(long numberObjects)
        throws IllegalArgumentException, CacheDestroyed
        {
            // Zero is allowed and passes through to the flush manager.
            checkNegative(numberObjects, "numberObjects");
            try {
            	return FlushManager.flushCache(m_name, numberObjects);
            } catch (ResourceUnavailableException e) {
                throw new CacheDestroyed(e.getMessage());
            }
        }

        /**
		 * Adds a type, by name, to the cache. The type must be a managed type.
         * @param typeName The name of the type to be added.
		 * @throws ManagedClassError If the type was not found.
		 * @throws CacheDestroyed If the cache has been destroyed and is no
		 * longer valid.
		 */
		public void addType(String typeName)
		throws ManagedClassError, CacheDestroyed {
			// Rejects an unknown type name with ManagedClassError before the cache is touched.
			auditTypeName(typeName);
			try {
				CacheManagerUtils.addType(m_name, typeName);
			} catch (ResourceUnavailableException e) {
                throw new CacheDestroyed(e.getMessage());
			}
		}

        /**
		 * Adds a class to the cache. The class must be a managed class.
		 * @param type The class to add.
		 * @throws ManagedClassError If the class is not managed.
		 * @throws CacheDestroyed If the cache has been destroyed and is no
		 * longer valid.
		 */
		public void addClass(Class<?> type)
		throws ManagedClassError, CacheDestroyed {
			// Fails with ManagedClassError if the class is not managed. The cache is keyed by the
			// class's binary name.
			ManagedObject.checkManagedClass(type, "addClass");
			try {
				CacheManagerUtils.addType(m_name, type.getName());
			} catch (ResourceUnavailableException e) {
                throw new CacheDestroyed(e.getMessage());
			}
		}

        /**
         * @return The number of instances (objects) contained in the cache.
         * @throws CacheDestroyed if the cache has been destroyed and is no
         * longer valid.
         */
        public long getNumberInstances()
        throws CacheDestroyed
        {
        	try {
        		return CacheManagerUtils.getNumberInstances(m_name);
        	} catch (ResourceUnavailableException e) {
        		throw new CacheDestroyed(e.getMessage());
        	}
        }

        /**
         * @return true if the cache is disabled.
         * @throws CacheDestroyed if the cache has been destroyed and is no
         * longer valid.
         */
        public boolean isDisabled()
        throws CacheDestroyed
        {
        	try {
        	    return CacheManagerUtils.isDisabled(m_name);
        	} catch (ResourceUnavailableException e) {
        	    throw new CacheDestroyed(e.getMessage());
        	}
        }

        /**
         * @return The size of the cache in bytes.
         * @throws CacheDestroyed if the cache has been destroyed and is no
         * longer valid.
         */
        public long getCacheSizeBytes()
        throws CacheDestroyed
        {
            try {
                return (CacheManagerUtils.getCacheSizeBytes(m_name));
            } catch (ResourceUnavailableException e) {
                throw new CacheDestroyed(e.getMessage());
            }
        }
        
        /**
         * @return The percentage the cache is utilized
         * @throws CacheDestroyed If the cache has been destroyed and is no
         * longer valid.
         */
        public int getCacheUtilization()
        throws CacheDestroyed
        {
            long cacheSize;
            // get the cache size
            cacheSize = getCacheSizeBytes();
            // a cache with a size of 0 reports 0
            if (cacheSize == 0) {
               return 0;
            }
            // determine how much memory is being used
            long memUsage;
            try {
                memUsage = CacheManagerUtils.getMemoryUsage(m_name);
            } catch (ResourceUnavailableException e) {
                throw new CacheDestroyed(e.getMessage());
            }
            // return the percentage utilization of the caches current byte size        
            return (int)((memUsage*100)/cacheSize);
         }
        
        /**
         * @return The memory usage of the cache as a percentage of its maximum size
         * @throws CacheDestroyed If the cache has been destroyed and is no
         * longer valid.
         */
        public int getMemoryUtilization()
        throws CacheDestroyed
        {
            long memUsage;
            try {
                memUsage = CacheManagerUtils.getMemoryUsage(m_name);
            } catch (ResourceUnavailableException e) {
                throw new CacheDestroyed(e.getMessage());
            }
            
            // The ratio is against the size fixed at creation. For example, 300 bytes used of 1200
            // gives 25. Integer division truncates.
            return (int)((memUsage*100)/m_memorySize);
            
        }
        
        /**
         * Turns the DataError from a failed descriptor lookup into the ManagedClassError that
         * addType declares.
         */
        private void auditTypeName(String typeName) {
            try {
                TypeDescriptor.getDescriptor(typeName);
            } catch(DataError e) {
                throw new ManagedClassError("Type " + typeName + " was not found");
            }
        }
        /**
         * Built only through getOrCreateCache, so memorySize always comes from the reference cache
         * lookup.
         */
        private Cache(String name, long memorySize) {
            m_name = name;
        	m_memorySize = memorySize;
        }

        private String m_name;
        private long m_memorySize;

    }

    /**
     * This class provides access to all flusher-related functionality.
     */
    public static final class CacheFlusher {
    	
    	/**
    	 * This class should not be instantiated directly.
    	 */
        private CacheFlusher() { }

        /**
         * Sets the flush interval.
         * @param seconds The flush interval in seconds.
         * @throws IllegalArgumentException If <code>seconds</code> is negative.
         */
        public void setFlushIntervalSeconds(long seconds)
        throws IllegalArgumentException
        {
            // Zero passes the check.
            checkNegative(seconds, "seconds");
            CacheManagerUtils.setFlushIntervalSeconds(seconds);
        }

        /**
         * Governs the maximum number of objects that can be flushed in a single call to flush.
         * @param numberObjects The desired maximum number of objects to flush.
         * @throws IllegalArgumentException If <code>numberObjects</code> is negative.
         * @see #setFlushIntervalSeconds
         */
        public void setMaximumObjectsPerFlush(long numberObjects)
        throws IllegalArgumentException
        {
            checkNegative(numberObjects, "numberObjects");
        	CacheManagerUtils.setMaxObjectsPerFlush(numberObjects);
        }

        /** 
         * Installs a flush notifier.
         * @param notifier The new notifier.
         *
         * @return The notifier returned by the flush manager.
         * @throws ManagedClassError The combination of managed class in the notifier were invalid.
         */
        public static final Notifier<?> setNotifier(Notifier<?> notifier ) 
        throws ManagedClassError
        {
            // Unlike clearNotifier, this passes the flush manager's exceptions through unchanged.
            return FlushManager.setNotifier(notifier);
        }

        /**
         * Clears the notifier installed for a class.
         * @param clazz The class to clear.
         * @return The notifier returned by the flush manager.
         * @throws ManagedClassError If the flush manager reports the resource as unavailable.
         */
        public static final Notifier<?> clearNotifier(Class<?> clazz)  
        throws ManagedClassError
        {
        	// No cache is involved, so an unavailable resource is reported as ManagedClassError
        	// rather than CacheDestroyed.
        	try {
                return FlushManager.clearNotifier(clazz);
            } catch (ResourceUnavailableException e) {
                throw new ManagedClassError(e.getMessage());
            }
        }

        public static void flush(Object o)
        throws ManagedClassError
        {
	        // Non-managed objects are rejected here so that only managed objects reach the flush
	        // manager.
	        if (!ManagedObject.isManaged(o)) {
	            throw new ManagedClassError("Class " + o.getClass().getName() +
	                " is not Managed. Cache.flush() can only be  applied to " +
	                "Managed classes.");
	        }
	        FlushManager.flush(o);
        }
    }

    /**
     * Generates a new instance of the cache, if it does not exist. If the cache
     * already exists, an instance reference of the existing cache is returned.
     * @param cacheName The name of the cache.
     * @return A reference to the new cache, or an existing cache if it already exists.
     */
    public static Cache getOrCreateCache(String cacheName) {
        // Creates the cache if it is missing. Every call returns a new wrapper, even for an
        // existing cache.
        long memorySize = _getOrCreateCache(cacheName);
        return new Cache(cacheName, memorySize);
    }

    /**
     * Used to delete a cache.
     * @param cacheName The name of the cache.
     * @return true if the cache was actually deleted.
     */
    public static boolean deleteCache(String cacheName) {
    	return CacheManagerUtils.deleteCache(cacheName);
    }
    /**
     * Returns an iterable instance of all the caches.
     * @return The <code>Cache</code> instances.
     */
    public static Iterable<Cache> getCaches() {
        // To get a list of caches we get the list of cache names and
        // convert the names to the cache instance.
    	String[] cacheNames = CacheManagerUtils.getCacheNames();
    	ArrayList<Cache> caches = new ArrayList<Cache>(cacheNames.length);
    	for(int i = 0; i < cacheNames.length; ++i) {
    		// Going through getOrCreateCache fetches each cache's current memory size for its
    		// wrapper.
    		caches.add(getOrCreateCache(cacheNames[i]));
    	}
        return caches;
    }
    
    /**
     * Returns a <code>CacheFlusher</code> instance that can be used to configure the flusher.
     */
    public static CacheFlusher getCacheFlusher() {
        return new CacheFlusher();
    }

    private CacheManager() { }

    /**
     * Shared argument check. Zero is valid and only negative values throw.
     */
    private static void checkNegative(long val, String param)
    throws IllegalArgumentException
    {
        if (val < 0) {
            throw new IllegalArgumentException("Invalid " + param + " " + val);
        }
    }
 
    private static long _getOrCreateCache(String name) {
        return CacheManagerUtils.getOrCreateReferenceCache(name);
    }
}
