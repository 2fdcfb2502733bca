/*
 * Wraps a log4j logger so that each message starts with a per-thread trace id plus the calling
 * frame and its caller, and can time a call between start and end. The trace id, start time and
 * trace flag live in static ThreadLocals, so every wrapper on one thread shares them and threads
 * never see each other's. The id is created lazily on first read as prefix#millis$threadName, with
 * the thread id as the default prefix. Each log call passes FQCN so log4j reports the location of
 * the code calling this wrapper.
 */
package com.dalrira.dazen.uac.utils.log4j;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggerFactory;

public class Logger {
	private static final String FQCN = Logger.class.getName();
	/**
	 * Each wrapper logs through its own log4j logger; the trace id, start time and trace flag
	 * belong to the thread and are shared by all wrappers.
	 */
	private final org.apache.log4j.Logger logger;
	private static ThreadLocal<String> traceId = new ThreadLocal<String>();
	private static ThreadLocal<Long> startT = new ThreadLocal<Long>();
	private static ThreadLocal<Boolean> trace = new ThreadLocal<Boolean>();
	private Logger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}
	
	public static Logger getLogger(String name) {
        return (new Logger(org.apache.log4j.Logger.getLogger(name)));
    }
	
	public static Logger getLogger(Class clazz) {
        return (new Logger(org.apache.log4j.Logger.getLogger(clazz)));
    }
	
	public static Logger getRootLogger() {
        return (new Logger(org.apache.log4j.Logger.getRootLogger()));
    }
	
	public static Logger getLogger(final String name, final LoggerFactory factory) {
        return (new Logger(org.apache.log4j.Logger.getLogger(name, factory)));
    }
	
	public void setTrace(boolean trace) {
		Logger.trace.set(trace);
	}
	
	/**
	 * The first call on a thread fixes the flag from this wrapper's debug or trace level; later
	 * calls on that thread, from any wrapper, return the cached value until setTrace changes it.
	 */
	public boolean isTrace() {
		if(null == trace.get()) {
			if(isDebugEnabled() || isTraceEnabled()) {
				trace.set(true);
			}else {
				trace.set(false);
			}
		}
		return trace.get();
	}
	
	public void setTraceId(String traceid) {
		// Null or empty keeps an existing id, or creates the default one when the thread has none.
		if(null == traceid || traceid.length() == 0) {
			createDefaultTraceId();
		}else {
			traceId.set(traceid);
		}
	}
	
	public void setTraceId_prex(String prex_traceid) {
		if(null == prex_traceid || prex_traceid.length() == 0) {
			createDefaultTraceId();
		}else {
			// A non-empty prefix replaces the id the thread holds.
			traceId.remove();
			// The removal above is needed because createDefaultTraceId(String) sets the id only
			// when none is held; prefix job7 gives job7#millis$threadName.
			createDefaultTraceId(prex_traceid);
		}
	}
	
	public String getTraceId() {
		String traceid = traceId.get();
		if(null == traceid || traceid.isEmpty()) {
			createDefaultTraceId();
			traceid = traceId.get();
		}
		return traceid;
	}
	
	private void createDefaultTraceId() {
		String traceid = traceId.get();
		if(null == traceid || traceid.isEmpty()) {
			createDefaultTraceId(String.valueOf(Thread.currentThread().getId()));
		}
	}
	
	private void createDefaultTraceId(String prex) {
		// Writes only when the thread holds no id, so an existing one is never overwritten here.
		if(null == traceId.get()) {
			String traceid = prex + "#" + System.currentTimeMillis() + "$" + Thread.currentThread().getName();
			traceId.set(traceid);
		}
	}
	
	private String getPubInfo(String level) {
		return getPubInfo(level, null);
	}
	
	private String getPubInfo(String level, String msgId) {
		StringBuilder sb = new StringBuilder("");
		sb.append("TraceId[").append(getTraceId()).append("] ");
		sb.append("StackInfo[");
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// stack[0] is Thread.getStackTrace and stack[1] is this method, so this file's name marks
		// the wrapper frames.
		String localFileName = stack[1].getFileName();
		int childIdx = 0;
		int fatherIdx = 0;
		boolean breakFlg = false;
		
		// walk past the frames of this file; the first frame after them is the caller
		for(StackTraceElement element : stack) { 
			childIdx++;
			if(localFileName.equals(element.getFileName())) {
				breakFlg = true;
			}else if(breakFlg && !localFileName.equals(element.getFileName())){
				break;
			}
		}
		// childIdx counts up to and including the first frame outside this file, so as an index it
		// points one past that frame. For info("x") called from Caller.run, which Main.main
		// called, the frames are getStackTrace 0, getPubInfo 1, info 3-arg 2, info 1-arg 3,
		// Caller.run 4, Main.main 5; the loop stops with childIdx 5, so fatherIdx 5 is Main.main
		// and childIdx 4 is Caller.run.
		fatherIdx = childIdx;
		childIdx--;
		
		// The caller's caller is printed only when such a frame exists.
		if(stack.length > fatherIdx) {
			sb.append(stack[fatherIdx].getClassName()).append(".").append(stack[fatherIdx].getMethodName()).append(":").append(stack[fatherIdx].getLineNumber()).append("->");
		}
		sb.append(stack[childIdx].getClassName()).append(".").append(stack[childIdx].getMethodName()).append(":").append(stack[childIdx].getLineNumber()).append("] - ");
		
		if(null != msgId && !msgId.isEmpty()) {
			sb.append("msgID[").append(msgId).append("] ");
		}
		return sb.toString();
	}
	 
	public void start(String params) {
		startT.set(System.currentTimeMillis());
		info("[startCall] - [Args:" + params + "]");
		
	}
	
	public void end(String result) {
		// Must follow start on the same thread; with no start, startT.get() is null and unboxing
		// it throws NullPointerException.
		long scope = System.currentTimeMillis()-startT.get();
		info("[endCall] - [scope:" + scope + "ms] - [Result:" + result + "]");
	}
	
	public void trace(String message) {
		trace(null, message, null);
	}
	
	public void trace(String msgid, String message) {
		trace(msgid, message, null);
	}
	
	public void trace(String message, Throwable t) {
		trace(null, message, t);
	}
	
	public void trace(String msgid, String message, Throwable t) {
		if (logger.isTraceEnabled()) {
			String pub = getPubInfo(Level.TRACE.toString(), msgid);
			String myMsg = pub;
			// Only a non-null message passes instanceof, so a null message is logged without the
			// trace prefix.
			if(message instanceof String) {
				myMsg += message;
				logger.log(FQCN, Level.TRACE, myMsg, t);
			}else {
				logger.log(FQCN, Level.TRACE, message, t);
			}
		}
	}
	
	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}
	
	public void debug(String message) {
		debug(null, message, null);
	}
	
	public void debug(String msgid, String message) {
		debug(msgid, message, null);
	}
	
	public void debug(String message, Throwable t) {
		debug(null, message, t);
	}
	
	public void debug(String msgid, String message, Throwable t) {
		if (logger.isDebugEnabled()) {
			String pub = getPubInfo(Level.DEBUG.toString(), msgid);
			String myMsg = pub;
			if(message instanceof String) {
				myMsg += message;
				logger.log(FQCN, Level.DEBUG, myMsg, t);
			}else {
				logger.log(FQCN, Level.DEBUG, message, t);
			}
		}
	}
	
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}
	
	public void info(String message) {
		info(null, message, null);
	}
	
	public void info(String msgid, String message) {
		info(msgid, message, null);
	}
	
	public void info(String message, Throwable t) {
		info(null, message, t);
	}
	
	public void info(String msgid, String message, Throwable t) {
		if (logger.isInfoEnabled()) {
			String pub = getPubInfo(Level.INFO.toString(), msgid);
			String myMsg = pub;
			if(message instanceof String) {
				myMsg += message;
				logger.log(FQCN, Level.INFO, myMsg, t);
			}else {
				logger.log(FQCN, Level.INFO, message, t);
			}
		}
	}
	
	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}
	
	public void error(String message) {
		error(null, message, null);
	}
	
	public void error(String msgid, String message) {
		error(msgid, message, null);
	}
	
	public void error(String message, Throwable t) {
		error(null, message, t);
	}
	
	public void error(String msgid, String message, Throwable t) {
		// Unlike the other levels there is no enabled check, so the prefix is always built;
		// log4j's log call still drops the event when ERROR is disabled.
		String myMsg = getPubInfo(Level.ERROR.toString(), msgid);
		if(message instanceof String) {
			myMsg += message;
			logger.log(FQCN, Level.ERROR, myMsg, t);
		}else {
			logger.log(FQCN, Level.ERROR, message, t);
		}
	}
}
