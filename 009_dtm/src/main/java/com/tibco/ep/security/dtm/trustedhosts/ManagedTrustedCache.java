/*
 * Keeps trusted host entries as managed Entry objects, one per host and source pair, behind the
 * TrustedCache interface. Each public method does its work inside the caller's transaction when
 * one is active; otherwise it wraps the same work in its own Transaction and executes it. Single
 * lookups use the unique ByHost key, inserts use the unique ByHostAndSource key, and clear and
 * toMap walk only the entries on the local node.
 */
package com.tibco.ep.security.dtm.trustedhosts;

import com.lanbeto.platform.KeyFieldValueList;
import com.lanbeto.platform.KeyManager;
import com.lanbeto.platform.KeyQuery;
import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.QueryScope;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyField;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;
import com.tibco.ep.security.trustedhosts.TrustedCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DTM-managed memory cache of trusted host entries.  This is cleared during termination of the component.
 * 
 */
class ManagedTrustedCache implements TrustedCache {
	private static final Logger DEBUG_LOGGER = LoggerFactory.getLogger(ManagedTrustedCache.class);

	public void put(String ipAddr, String source) {
		DEBUG_LOGGER.trace("adding {} from {} to cache", ipAddr, source);
		// Managed objects are touched only inside a transaction, so a new one is opened just when
		// the caller has none.
		if (Transaction.isActive()) {
			// Uses get-or-create on the host-and-source key, so putting the same pair twice leaves
			// a single entry.
			Entry.getOrCreate(ipAddr, source, LockMode.NOLOCK);
		} else {
			new Transaction("ManagedTrustedCache put") {
				public void run() throws Rollback {
					Entry.getOrCreate(ipAddr, source, LockMode.NOLOCK);
				}
			}.execute();
		}
	}
	
	public void clear() {
		DEBUG_LOGGER.debug("clearing managed cache");
		if (Transaction.isActive()) {
			// Deletes every entry found on the local node; the extent query does not visit entries
			// held elsewhere.
			for (Entry entry : Entry.getAllOnLocalNode()) {
				DEBUG_LOGGER.trace("deleting managed trusted hosts cache entry : "+entry.host+"="+entry.source);
				ManagedObject.delete(entry);
			}
		} else {
			new Transaction("ManagedTrustedCache clear") {
				@Override
				public void run() throws Rollback {
					for (Entry entry : Entry.getAllOnLocalNode()) {
						DEBUG_LOGGER.trace("deleting managed trusted hosts cache entry : "+entry.host+"="+entry.source);
						ManagedObject.delete(entry);
					}
				}
			}.execute();
		}
	}
	
	public Map<String, String> toMap() {
		// Filled inside the transaction and returned as an unmodifiable view, so the result is a
		// snapshot that later puts or clears do not change.
		Map<String, String> localTrustedCache = new HashMap<String, String>();
		if (Transaction.isActive()) {
			Entry.getAllOnLocalNode()
				.forEach(sharedEntry -> {
					localTrustedCache.put(sharedEntry.host, sharedEntry.source);
				});
		} else {
			new Transaction("ManagedTrustedCache toMap") {
				@Override
				public void run() throws Rollback {
					Entry.getAllOnLocalNode()
						.forEach(sharedEntry -> {
							localTrustedCache.put(sharedEntry.host, sharedEntry.source);
						});
				}
			}.execute();
		}

		return Collections.unmodifiableMap(localTrustedCache);
	}
	
	public boolean isTrusted(String ipAddr) {
		if (Transaction.isActive()) {
			// A host is trusted exactly when the ByHost lookup finds an entry; a null result means
			// untrusted.
			return Entry.get(ipAddr) != null;
		} else {
			// One-element array lets the anonymous Transaction's run method hand its result back,
			// since captured locals must be effectively final.
			boolean[] trusted = new boolean[1];
			new Transaction("ManagedTrustedCache isTrusted") {
				public void run() throws Rollback {
					Entry entry = Entry.get(ipAddr);
					trusted[0] = (entry != null);

				}}.execute();
			return trusted[0];
		}
	}
	
	public String getSource(String ipAddr) {
		if (Transaction.isActive()) {
			Entry entry = Entry.get(ipAddr);
			return entry == null ? null : entry.source;
		} else {
			// Same holder pattern as isTrusted; stays null when no entry exists for the host.
			String[] source = new String[1];
			new Transaction("ManagedTrustedCache getSource") {
				public void run() throws Rollback {
					Entry entry = Entry.get(ipAddr);
					source[0] = entry == null ? null : entry.source;
				}}.execute();
			return source[0];
		}
	}
	
	/**
	 * Two unique keys: ByHost on the host field alone, and ByHostAndSource on host plus source.
	 */
	@Managed
	@KeyList(keys = {
			@Key(name=Entry.HOST_KEY_NAME, fields={Entry.HOST_FIELD_NAME}, 
					ordered=false, unique=true),
			@Key(name=Entry.HOST_AND_SOURCE_KEY_NAME, fields={Entry.HOST_FIELD_NAME, Entry.SOURCE_FIELD_NAME}, 
				ordered=false, unique=true)})
	static class Entry {
		private static final String HOST_KEY_NAME = "ByHost";
		private static final String HOST_FIELD_NAME = "host";
		private static final String SOURCE_FIELD_NAME = "source";
		private static final String HOST_AND_SOURCE_KEY_NAME = "ByHostAndSource";

		final String host;
		final String source;

		Entry(@KeyField(fieldName = HOST_FIELD_NAME)String host, 
				@KeyField(fieldName = SOURCE_FIELD_NAME) String source) {
			this.host = host;
			this.source = source;
		}

		// Builds a ByHostAndSource query from both values and returns the matching entry, creating
		// it when none exists, under the given lock mode.
		static Entry getOrCreate(String host, String source, LockMode lockMode) {
			DEBUG_LOGGER.trace("get or create managed entry for \"{}\" sourced from \"{}\" with lockmode \"{}\"",
					host, source, lockMode);
 			KeyManager<Entry> km = new KeyManager<Entry>();
	 		KeyQuery<Entry> keyQuery = km.createKeyQuery(Entry.class,HOST_AND_SOURCE_KEY_NAME);
	 		KeyFieldValueList keyList = new KeyFieldValueList();
	 		keyList.add(HOST_FIELD_NAME, host);
	 		keyList.add(SOURCE_FIELD_NAME, source);
	 		keyQuery.defineQuery(keyList);
 			return keyQuery.getOrCreateSingleResult(lockMode, null);
		}

		// Looks up by host only, without locking; callers treat a null result as no entry.
		static Entry get(String host) {
			DEBUG_LOGGER.trace("getting managed entry for \"{}\"",host);
			KeyManager<Entry> km = new KeyManager<Entry>();
	 		KeyQuery<Entry> keyQuery = km.createKeyQuery(Entry.class,HOST_KEY_NAME);
	 		KeyFieldValueList keyList = new KeyFieldValueList();
	 		keyList.add(HOST_FIELD_NAME, host);
	 		keyQuery.defineQuery(keyList);
 			return keyQuery.getSingleResult(LockMode.NOLOCK);
		}
		
		static Iterable<Entry> getAllOnLocalNode() {
			DEBUG_LOGGER.trace("getting all ManagedTrustedCache entries on local node");
			// Extent limited to the local node and taken without locks.
			return  ManagedObject.extent(Entry.class, QueryScope.QUERY_LOCAL, LockMode.NOLOCK);
		}
	}
}
