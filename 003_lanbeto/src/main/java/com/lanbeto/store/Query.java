package com.lanbeto.store;

import com.lanbeto.platform.KeyComparisonOperator;
import com.lanbeto.platform.KeyUnknownKeyNameError;
import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.ManagedClassError;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.ManagedObjectInputStream;
import com.lanbeto.platform.ManagedObjectStreamClass;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamField;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashSet;

/**
This class allows a programmer to build a Query notifier, which generates 
query notifications when a specific managed data field changes value and 
transits the query. A managed data field can either be single-valued, or 
be a collection of values.
*/
@Managed
public abstract class Query<T> extends QueryBase {

    // Range query types passed in by the runtime
    private static final int RangeQueryType_RangeQuery = 1;
    /**
     * These range codes, the comparison codes and the lock codes below must match the values the
     * runtime passes in.
     */
    private static final int RangeQueryType_MinimumQuery = 2;
    private static final int RangeQueryType_MaximumQuery = 3;

// Comparison operator codes passed in by the runtime
    static final int ObjSrv_EQ  = 1;
    static final int ObjSrv_NEQ = 2;
    static final int ObjSrv_GTE = 3;
    static final int ObjSrv_GT  = 4;
    static final int ObjSrv_LTE = 5;
    static final int ObjSrv_LT  = 6;

// Lock mode codes passed in by the runtime
    static final int KeyOptReadLock  = 1;
    static final int KeyOptWriteLock = 2;
    static final int KeyOptNoLock = 3;

    /**
    This constructor enables the user to specify the class to watch
    and the key to watch 
    
    @param baseClass the class to be watched
    @param keyName the name of the key to be watched
    @exception ManagedClassError thrown if the class is not managed 
    @exception KeyUnknownKeyNameError thrown if cannot find the key
    */
    protected Query(Class<T> baseClass, String keyName) 
                                       throws ManagedClassError, KeyUnknownKeyNameError {
        // Class and key are checked before install, so an unmanaged class or unknown key fails
        // before anything is installed.
        audit(baseClass, keyName);
        m_className = baseClass.getName();
        m_keyName = keyName;
        install();
        // Recorded for the shutdown sweep only after install succeeds.
        NotifierHash.addToHash(this);
    }
    
    /**
    This constructor enables the user to specify the name of the class to watch
    and the key to watch 
    
    @param typeName the name of class to be watched
    @param keyName the name of the key to be watched
    @exception ManagedClassError thrown if the class is not managed 
    @exception KeyUnknownKeyNameError thrown if cannot find the key
    */
    protected Query(String typeName, String keyName) 
                                       throws ManagedClassError, KeyUnknownKeyNameError {
        // The name form skips the class and key checks; only an install failure is translated into
        // ManagedClassError.
        m_className = typeName;
        m_keyName = keyName;
        
        try {
            install();
        } catch (ResourceUnavailableException ex) {
            throw new ManagedClassError(typeName + " is not @Managed");
        }
        
        //NB: could check name against list of managed classes.
        NotifierHash.addToHash(this);
    }
        
    /**
    Called when the key specified by keyNameToWatch equals the searchKey.

    @see ManagedObject
    */
    public abstract void query(Class<? extends T> object, LockMode lockMode, ArrayList<KeyField> keys);
    
    /**
    Called when the key specified by keyNameToWatch is more than or equal 
    to the searchKey.
    
    @see ManagedObject
    */
    public abstract void queryMinimum(Class<? extends T> object, LockMode lockMode, ArrayList<KeyField> keys);
    
    /**
    Called when the key specified by keyNameToWatch is less than or equal 
    to the searchKey.
    
    @see ManagedObject
    */
    public abstract void queryMaximum(Class<? extends T> object, LockMode lockMode, ArrayList<KeyField> keys);

    /**
    Look up this notifier.
    @param baseClass the class to be watched
    @param keyName the name of the key to be watched
    @exception ManagedClassError thrown if the class is not managed 
    @exception KeyUnknownKeyNameError thrown if cannot find the key
    @return Notifier which was previously instantiated
    */
    public static Query<?> getNotifier(Class<?> baseClass, String keyName) {
        audit(baseClass, keyName);
        return (Query<?>)StoreUtil.getQueryNotifier(baseClass.getName(), keyName);
    }
    
    /**
    Get the name of the key associated with this notifier.
    @return String representing name of key used by this notifier
    */
    public final String getKeyName() { return m_keyName; }
    
    private static void audit(Class<?> baseClass, String keyName) {
        if (!ManagedObject.isManagedClass(baseClass)) {
            throw new ManagedClassError(baseClass.getName() + " is not @Managed");
        }

        // Only annotations declared directly on baseClass are searched, so a key defined only on a
        // superclass is reported as unknown. A single @Key and each key inside a @KeyList are
        // matched by exact name.
        for (Annotation ann : baseClass.getDeclaredAnnotations()) {
            Class<?> annClass = ann.annotationType();

            if (annClass == Key.class) {
                if (((Key)ann).name().equals(keyName)) {
                    return;
                }

            } else if (annClass == KeyList.class) {
                KeyList list = (KeyList)ann;
                for (Key key : list.keys()) {
                    if (key.name().equals(keyName)) {
                        return;
                    }
                }
            } 
        }
        // Reached when no declared key carries keyName.
        throw new KeyUnknownKeyNameError("Key " + keyName +
                                    " is not defined on Managed class " +
                                    baseClass.getName());
    }
    
    /**
    Forces query notifiers to be deleted before app-server exits
    */
    static {
        Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    // Registered once when the class is initialized; at JVM shutdown every
                    // recorded query notifier not reported empty is deleted inside one
                    // transaction.
                    new Transaction("Query notifier shutdown") {
                        protected void run() {
                            NotifierHash.clearNotifiers();
                        }
                    }.execute();
                }
            });
    }

    private static class NotifierHash {
        static final HashSet<Query<?>> m_installedNotifiers;
        static {
            m_installedNotifiers = new HashSet<Query<?>>();
        } 
    
        static synchronized void addToHash(Query<?> notifier) {
            m_installedNotifiers.add(notifier);
        }
        
        static synchronized void clearNotifiers() {
            for(Query<?> notifier: m_installedNotifiers) {
                if(!ManagedObject.isEmpty(notifier)) {
                    ManagedObject.delete(notifier);
                } 
            }    
        }
                
    }

    private Query() { // hide default constructor
    }

    // Utility functions
    
    private LockMode mapLockMode(int lockMode) {
        LockMode mode;

        switch (lockMode) {
            case KeyOptReadLock:
                mode = LockMode.READLOCK;
                break;

            case KeyOptNoLock:
                mode = LockMode.NOLOCK;
                break;

            default:
                // Any code other than read and no-lock maps to WRITELOCK; the assert checks for
                // the write-lock code only when assertions are enabled.
                assert lockMode == KeyOptWriteLock;
                mode = LockMode.WRITELOCK;
                break;
        }
        return mode;
    }

    static KeyComparisonOperator mapComparisonOp(int op) {
        KeyComparisonOperator kOp;

        switch (op) {
            case ObjSrv_EQ:
                kOp = KeyComparisonOperator.EQ;
                break;

            case ObjSrv_GTE:
                kOp = KeyComparisonOperator.GTE;
                break;

            case ObjSrv_GT:
                kOp = KeyComparisonOperator.GT;
                break;

            case ObjSrv_LTE:
                kOp = KeyComparisonOperator.LTE;
                break;

            case ObjSrv_LT:
                kOp = KeyComparisonOperator.LT;
                break;

            default:
                // The NEQ code (2) is handled here, and any unknown code also maps to NEQ when
                // assertions are off.
                assert op == ObjSrv_NEQ;
                kOp = KeyComparisonOperator.NEQ;
                break;
        }
        return kOp;
    }

    // Filters are extra key comparisons applied along with a range query.
    // The filter op is mapped to its inverse:
    //    if( fieldValue <not-op> filterValue )
    static KeyComparisonOperator mapFilterOp(int op) {
        KeyComparisonOperator kOp;

        // Example: a filter op of GTE (3) maps to LT, EQ (1) maps to NEQ, and NEQ (2), reached
        // through the default branch, maps to EQ.
        switch (op) {
            case ObjSrv_EQ:
                kOp = KeyComparisonOperator.NEQ;
                break;

            case ObjSrv_GTE:
                kOp = KeyComparisonOperator.LT;
                break;

            case ObjSrv_GT:
                kOp = KeyComparisonOperator.LTE;
                break;

            case ObjSrv_LTE:
                kOp = KeyComparisonOperator.GT;
                break;

            case ObjSrv_LT:
                kOp = KeyComparisonOperator.GTE;
                break;

            default:
                assert op == ObjSrv_NEQ;
                kOp = KeyComparisonOperator.EQ;
                break;
        }
        return kOp;
    }

    // Build ArrayList<KeyField> for simple key lookup.
    private ArrayList<KeyField> buildQueryData(ManagedObjectStreamClass keyDescription,
                                     ManagedObjectInputStream keyStream)
                                     throws IOException, ClassNotFoundException {
        ArrayList<KeyField> queryData = new ArrayList<KeyField>();
        ObjectInputStream.GetField gf = keyStream.readFields();
        ObjectStreamField[] fields = keyDescription.getFields();
        // One KeyField per field of the key description, in its field order, all compared with EQ;
        // a field with no value in the stream yields null.
        for(ObjectStreamField field : fields) {
            String fieldName = field.getName();
            Object value = gf.get(fieldName, null);
            KeyField keyField = new KeyField(fieldName, value, KeyComparisonOperator.EQ);
            queryData.add(keyField);
        }
       return queryData;
    }

    // Build ArrayList<KeyField> for ordered key lookup (including range lookup).
    // Either key stream may be null.
    private ArrayList<KeyField> buildQueryData(ManagedObjectStreamClass keyDescription1,
                                     ManagedObjectInputStream keyStream1,
                                     int op1,
                                     ManagedObjectStreamClass keyDescription2,
                                     ManagedObjectInputStream keyStream2,
                                     int op2,
                                     KeyFilter[] filters)
                                     throws IOException, ClassNotFoundException {
        ArrayList<KeyField> queryData = new ArrayList<KeyField>();
        // Either stream may be null and then adds no fields. Fields of the first stream come first
        // with op1, then those of the second with op2. Example: a range 10 <= k < 20 arrives as
        // op1 GTE (3) and op2 LT (6) and gives (k, 10, GTE) then (k, 20, LT).
        if(keyStream1 != null) {
            ObjectInputStream.GetField gf = keyStream1.readFields();
            KeyComparisonOperator rop = mapComparisonOp(op1);
            ObjectStreamField[] fields = keyDescription1.getFields();
            for(ObjectStreamField field : fields) {
                String fieldName = field.getName();
                KeyField keyField = new KeyField(fieldName, gf.get(fieldName, null), rop);
                queryData.add(keyField);
            }
        }
        if(keyStream2 != null) {
            ObjectInputStream.GetField gf = keyStream2.readFields();
            KeyComparisonOperator rop = mapComparisonOp(op2);
            ObjectStreamField[] fields = keyDescription2.getFields();
            for(ObjectStreamField field : fields) {
                String fieldName = field.getName();
                KeyField keyField = new KeyField(fieldName, gf.get(fieldName, null), rop);
                queryData.add(keyField);
            }
        }
        if(filters != null) {
            for(KeyFilter filter : filters) {
                ObjectInputStream.GetField gf = filter.m_keyData.readFields();
                int keyDepth = filter.m_keyDepth;
                ObjectStreamField []fields = filter.m_keyDescription.getFields();
                // Each filter adds a single field, the one at index m_keyDepth of its key
                // description, and its m_rop is used as it stands.
                ObjectStreamField field = fields[keyDepth];
                String fieldName = field.getName();
                KeyField keyField = new KeyField(fieldName, gf.get(fieldName, null), filter.m_rop);
                queryData.add(keyField);
           }
        }
        return queryData;
    }

    // The methods below are called by the runtime. They read the data value of the key
    // and call the corresponding query() operation.

    void querySimpleInternal(Class<? extends T> object, int lockMode,
                         ManagedObjectInputStream keyStream)
                         throws IOException, ClassNotFoundException {
        ManagedObjectStreamClass keyDesc = keyStream.getStreamClass();
        LockMode lm = mapLockMode(lockMode);
        ArrayList<KeyField> queryData = buildQueryData(keyDesc, keyStream);
        query(object, lm, queryData);
    }

    void queryOrderedInternal(Class<? extends T> object,
            int lockMode,
            int rangeQueryType,  // query, query minimum, query maximum
            ManagedObjectStreamClass keyDesc1,
            ManagedObjectInputStream keyStream1,
            int rop1,
            ManagedObjectStreamClass keyDesc2,
            ManagedObjectInputStream keyStream2,
            int rop2,
            KeyFilter[] filters)
        throws IOException, ClassNotFoundException {
        LockMode lm = mapLockMode(lockMode);

        ArrayList<KeyField> queryData = buildQueryData(keyDesc1, keyStream1, rop1, keyDesc2, keyStream2, rop2, filters);
        // Range type 1 calls query and 2 calls queryMinimum; any other value reaches queryMaximum,
        // with the assert checking for 3 only when assertions are enabled.
        if(rangeQueryType == RangeQueryType_RangeQuery) {
            query(object, lm, queryData);
        } else {
            if (rangeQueryType == RangeQueryType_MinimumQuery) {
                queryMinimum(object, lm, queryData);
            } else {
                assert rangeQueryType == RangeQueryType_MaximumQuery
                            : rangeQueryType + " != " + RangeQueryType_MaximumQuery;
                queryMaximum(object, lm, queryData);
            }
        }
    }
}
