/*
 * Loads a UTF-8 properties file into a map of strings and answers typed lookups from it, keeping
 * one shared instance per path. getInstance builds an instance on the first request for a path and
 * reads the file once. Each later lookup goes through getConfigItem, which calls reloadFile;
 * reloadFile rereads the file when its modification time has advanced and swaps in a fresh map.
 * Readers never see a half-filled map, because the volatile reference is replaced only after a
 * complete load.
 */
package com.dalrira.dazen.uac.utils;

import com.dalrira.dazen.uac.utils.log4j.Logger;
import com.dalrira.dazen.uac.utils.security.MyMessageDigest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;

public class Config {

	private final static Logger logger = Logger.getLogger(Config.class);
	private String PFILE = "";
	private File m_file = null;

	private long m_lastModifiedTime = 0;

	/**
	 * Instances are keyed by the MD5 of the path string, so two different spellings of the same
	 * file get separate instances.
	 */
	private static ConcurrentMap<String, Config> _configfilemaps = new ConcurrentHashMap<String, Config>();

	private volatile ConcurrentMap<String, String> properties = null;

	private Config() {
	}

	private Config(String fullPath) throws IOException {
		createInstance(fullPath);
	}

	/**
	 * Synchronized so that two first calls for the same path cannot both build and store an
	 * instance. A missing or unreadable file throws IllegalArgumentException, and nothing is
	 * cached for that path.
	 */
	public synchronized static Config getInstance(String fullPath) throws IOException {
		if (StringUtils.isBlank(fullPath)) {
			throw new IllegalArgumentException("fullPath is null!");
		}

		String key = MyMessageDigest.getStringMD5(fullPath);
		if (!_configfilemaps.containsKey(key)) {
			_configfilemaps.put(key, new Config(fullPath));
		}

		return _configfilemaps.get(key);
	}

	private void createInstance(String fullPath) throws IOException {
		m_file = new File(fullPath);

		if (!m_file.exists()) {
			throw new IllegalArgumentException("file not exist: " + fullPath);
		}

		if (!m_file.canRead()) {
			throw new IllegalArgumentException("file can't be read: " + fullPath);
		}

		m_lastModifiedTime = m_file.lastModified();
		PFILE = fullPath;

		java.util.Properties props = new java.util.Properties();
		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(PFILE), "UTF-8")) {
			props.load(reader);
		}
		ConcurrentMap<String, String> vals = new ConcurrentHashMap<String, String>();
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			vals.put(key, value);
		}

		properties = vals;
	}

	private String getConfigItem(final String name) {
		if (StringUtils.isBlank(name)) {
			return null;
		}
		reloadFile();

		return properties.containsKey(name) ? properties.get(name) : null;
	}

	/**
	 * File.lastModified returns 0 when the file is gone, so the last loaded values stay in use and
	 * only an error is logged.
	 */
	private void reloadFile() {
		long newTime = m_file.lastModified();
		if (newTime == 0) {
			if (m_lastModifiedTime == 0) {
				logger.error("file does not exist: " + PFILE);
			} else {
				logger.error("file was deleted: " + PFILE);
			}
			return;
		}

		synchronized (this) {
			// Threads that read newTime before taking the lock check again here, so after the
			// first reload the others see the updated time and skip. The time is stored only after
			// a successful load, so a failed read is retried on the next lookup.
			if (newTime > m_lastModifiedTime) {
				try {
					java.util.Properties props = new java.util.Properties();
					try (InputStreamReader reader = new InputStreamReader(new FileInputStream(PFILE), "UTF-8")) {
						props.load(reader);
					}
					m_lastModifiedTime = newTime;

					ConcurrentMap<String, String> vals = new ConcurrentHashMap<String, String>();
					for (Map.Entry<Object, Object> entry : props.entrySet()) {
						String key = (String) entry.getKey();
						String value = (String) entry.getValue();
						vals.put(key, value);
					}
					properties = vals;
				} catch (IOException e) {
					logger.error("", e.fillInStackTrace());
				}
			}
		}
	}

	/**
	 * Copies the current map without calling reloadFile, so file changes show up here only after
	 * some other lookup has reloaded.
	 */
	public ConcurrentMap<String, String> getAllItems() {
		ConcurrentMap<String, String> tmp = new ConcurrentHashMap<String, String>();
		tmp.putAll(properties);
		return tmp;
	}

	public String getString(final String name, String defaultVal) {
		String val = getConfigItem(name);
		if (null == val) {
			return defaultVal;
		}

		return val;
	}

	public String getString(final String name) {
		return getConfigItem(name);
	}

	public int getInt(final String name, int defaultVal) {
		String val = getConfigItem(name);
		if (null == val) {
			return defaultVal;
		}

		// isNumeric accepts digits only: "42" gives 42, while "-5" or " 7" give the default. A
		// digit string beyond int range still reaches parseInt, which throws
		// NumberFormatException.
		if (!StringUtils.isNumeric(val)) {
			return defaultVal;
		}

		return Integer.parseInt(val);
	}

	public boolean getBoolean(final String name, boolean defaultVal) {
		String val = getConfigItem(name);
		if (null == val) {
			return defaultVal;
		}

		// Any present value other than yes, on or true (in any case) or exactly 1 yields false,
		// not the default: "no" and "2" both give false.
		return (val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("on") || val.equalsIgnoreCase("true") || val.equals("1"));
	}
}
