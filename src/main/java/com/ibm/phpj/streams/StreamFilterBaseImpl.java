/*
 * Gives StreamFilter a base with its state in plain fields, whose filter step returns the ordinal
 * of PSFS_PASS_ON, which is 2 in StreamFilterStatus's declared order, while onCreate and onClose
 * return true and getOut throws NotImplemented.
 */
package com.ibm.phpj.streams;

import com.ibm.phpj.xapi.DisposableBaseImpl;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.util.ArrayList;
import java.util.List;

public class StreamFilterBaseImpl extends DisposableBaseImpl implements
		StreamFilter {
	private String filterName;
	private List<StreamBucket> bucketBrigade;
	private boolean peristent;
	private ArrayList<Stream> streams = new ArrayList<Stream>();
	private StreamFilterType type;

	public StreamFilterType getStreamFilterType() {
		return this.type;
	}

	public void setStreamFilterType(StreamFilterType type) {
		this.type = type;
	}

	public String getFilterName() {
		return this.filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public boolean isPersistent() {
		return this.peristent;
	}

	public void setPersistent(boolean persistent) {
		this.peristent = persistent;
	}

	public List<StreamBucket> getBucketBrigade() {
		return this.bucketBrigade;
	}

	public ArrayList<Stream> getStreams() {
		return this.streams;
	}

	/**
	 * Appends without a duplicate check, so attaching one stream twice lists it twice; unsetStream
	 * removes one occurrence per call.
	 */
	public void setStream(Stream stream) {
		this.streams.add(stream);
	}

	public void unsetStream(Stream stream) {
		this.streams.remove(stream);

	}

	public int filter(byte[] data, int filtreadlen, boolean eof, int padbytes) {
		return StreamFilterStatus.PSFS_PASS_ON.ordinal();

	}

	public boolean onCreate() {
		return true;
	}

	public boolean onClose() {
		return true;
	}

	public byte[] getOut() {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
	
	/**
	 * Rewrites the first caseFlag bytes of str in place through a 256-entry table in which each
	 * from[i], for i below trlen, maps to to[i] and every other byte maps to itself; a later
	 * duplicate in from wins. For example from {'a'}, to {'b'}, trlen 1 and caseFlag 3 turn "aca"
	 * into "bcb". Returns str untouched when trlen or caseFlag is below 1.
	 */
	public byte[] strReplace(byte[] str, int caseFlag, byte[] from, byte[] to, int trlen){
		byte[] xlat = new byte[256];
		if (trlen < 1 || caseFlag < 1) {
			return str;
		}
		for (int i = 0; i < 256; i++){
			xlat[i] = (byte) i;
		}
		// bytes are indexed as unsigned values into the translation table
		for (int i = 0; i < trlen; i++){
			xlat[from[i] & 0xFF] = to[i];
		}
		for (int i = 0; i < caseFlag; i++){
			str[i] = xlat[str[i] & 0xFF];
		}
		return str;
	}

}
