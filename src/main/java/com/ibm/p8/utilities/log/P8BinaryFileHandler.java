package com.ibm.p8.utilities.log;

import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.logging.SAPIRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * A binary file handler which uses the P8Marshaller class to store records
 */
public class P8BinaryFileHandler extends Handler implements NoFormatOnFly{
    
    /** Header identifier written at the start of each file **/
    public static final long headerUID = 0x1L;
    
    /** Flags passed to cycleFiles / generateFile **/
    private static final boolean FILE_OK = false;
    /**
     * Together with FILE_OK, these are the values for the boolean fileCorrupted parameter of
     * cycleFiles and generateFile.
     */
    private static final boolean FILE_CORRUPTED = true;
    private File currentFile;
    
    private P8Marshaller mas = new P8Marshaller();

    private String filePrefix;
    
    /** The number of files which are cycled **/
    private int cycleCount;

    /** The number of times we should publish to the same file before closing and cycling **/
    private int publishCount;
    
    private int currentPubCount;

    private P8Marshaller.SerializableProperties marshallParamType;
    
    /** Internal State Variable to store the current state of the file **/
	private enum FileState { init, open, unavailable, closed};
	
	/**
	 * In init nothing has been opened yet, so the first cycle skips rotation. In unavailable the
	 * open failed, and since publish only reopens from init or closed, records are dropped.
	 */
	private FileState fileState = FileState.init;
    private FileOutputStream currentOpenFileStream;
    
    /** Internal use **/
    private String uuid, currentDateTime;
    private boolean publishingCorruptionRecord = false; 
    
	/**
	 * Constructor
	 * @param prefix The prefix of the generated file names
	 * @param publishCount The number of records written to a file before cycling
	 * @param cycleCount The number of files which are cycled
	 * @param marshallParamType How record parameters are marshalled
	 */
	public P8BinaryFileHandler(String prefix, int publishCount, int cycleCount, P8Marshaller.SerializableProperties marshallParamType){
		this.filePrefix = prefix;
		this.cycleCount = cycleCount;
		this.publishCount = publishCount;
		this.marshallParamType = marshallParamType;
	}
	
	public synchronized void close() {
		try{			
            mas.endMarshallOut();
			if(currentOpenFileStream != null)
			{
				currentOpenFileStream.close();
				fileState = FileState.closed;
			}
		}catch(IOException ioe){
			//ignored
		}
	}

	public synchronized void flush() {
		try{			
			if(currentOpenFileStream != null){
				mas.flushOut();
				currentOpenFileStream.flush();
			}
		}catch(IOException ioe){
			//ignored
		}
	}

	/**
	 * Publishes a log record
	 */
	public synchronized void publish(LogRecord record) {
		if(fileState == FileState.closed || fileState == FileState.init){
			cycleFiles(FILE_OK);
		}
		if(fileState != FileState.unavailable){//don't publish if there was an issue opening the file
			try{
				// A publishCount of zero or less disables rotation by count. With 100, the 101st
				// record is the first one written to a fresh file.
				if(currentPubCount >= publishCount && publishCount > 0){
					currentPubCount = 0;
					cycleFiles(FILE_OK);
				}			
				mas.marshallOutLogRecord(record);
				// Flushing after every record keeps the file complete up to the last record
				// written.
				mas.flushOut();
				currentOpenFileStream.flush();
				//only update the count if the marshall out was successful -
				//if an exception is thrown the file gets flagged as corrupted
				currentPubCount++;
			}catch(IOException ioe){
						
				// This guard stops a second failure, while the failure record is being written,
				// from rotating and recursing again. The lock is reentrant, so the nested publish
				// call does not block.
				if(!publishingCorruptionRecord){
					//move the corrupted file aside and start a new one
					cycleFiles(FILE_CORRUPTED);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					PrintStream ps = new PrintStream(baos);
					ioe.printStackTrace(ps);
					SAPIRecord rec = new SAPIRecord(SAPIComponent.Runtime, SAPILevel.SEVERE, "1", new Object[]{new String(baos.toByteArray())});
					publishingCorruptionRecord = true;
					publish(rec); //record the failure in the new file, without recursing on a further failure
					publishingCorruptionRecord = false;
				}
			}
		}
	}
	
	private void cycleFiles(boolean fileCorrupted){
		if(fileState == FileState.open){
			//we are opening the next file - close the last one
			close();
		}
		if(fileState != FileState.init){
			// Walking from the highest index down empties each rename target before it is filled:
			// with cycleCount 2, .2 is deleted, then .1 becomes .2 and .0 becomes .1.
			for(int i = cycleCount; i >= 0; i--){
				File file = generateFile(i,false);
				if(file.exists()){
					if(i < cycleCount){
						if( i == 0 && fileCorrupted){
							//we cannot rename the current file to be a corrupted 0 file because by virtue of the fact its corrupted
							//the file cannot be opened with a new handler to write any more log records.

							//a regular file has hit a file corruption exception
							file.renameTo(generateFile(1,FILE_CORRUPTED));

						}else{									
							file.renameTo(generateFile(i+1,FILE_OK));
						}
					}else{
						file.delete();
					}
				}else{
					//the file at this index may exist as a corrupted file
					File cfile = generateFile(i,FILE_CORRUPTED);
					if(cfile.exists()){
						if(i < cycleCount){
							cfile.renameTo(generateFile(i+1,FILE_CORRUPTED));
						}else{
							cfile.delete();
						}
					}
				}
			}
		}
		//open up a brand new file ready for log records
		currentFile = generateFile(0,FILE_OK);
		open();
	}
	
	private void open(){
		try{
			currentOpenFileStream = new FileOutputStream(currentFile);
			mas.startMarshallOut(currentOpenFileStream, marshallParamType);
			writeHeader();
			// The state turns open only after the header was written, so a failed header leaves
			// the handler unavailable.
			fileState = FileState.open;
		}catch(IOException ioe){
			close();
			fileState = FileState.unavailable;
		}
	}
	
	/**
	 * Generate a file an index, each subsequent numbered file is a historic file
	 * @param index
	 * @param fileCorrupted
	 * @return
	 */
	private File generateFile(int index, boolean fileCorrupted){
		//thread safe -used internally and called inside synch block
		if(uuid == null){
			// Drawn once, so every file of this handler shares the same date-time and uuid and
			// differs only in the optional CORRUPTED part and the index, as in
			// prefix.dt.uuid.CORRUPTED.1.
			uuid = UUID.randomUUID().toString();
			currentDateTime = P8LogManager.getCurrentDateTime();
		}
		StringBuilder filename = new StringBuilder(filePrefix);
		filename.append('.').append(currentDateTime).append('.').append(uuid).append('.');
		if(fileCorrupted){
			filename.append("CORRUPTED").append('.');
		}
		filename.append(index);
		return new File(filename.toString());
	}
	
	/**
	 * Write out the header to the current file
	 * @throws IOException
	 */
	private void writeHeader() throws IOException{
		// Every file, including each rotated-in one, starts with this header before any record.
		mas.marshallOutLong(headerUID);  
		mas.marshallOutLong(2L);  
		StringBuilder header = new StringBuilder("Build Tag:");
		header.append(Version.getBuildId());				
		mas.marshallOutString(header.toString());
		
	}
	
	/**
	* @return the absolute path of the current file, or null if there is none
	*/
	String getCurrentFilename() {
		if (currentFile!=null) {
			return currentFile.getAbsolutePath();
		}
		return null;
	}
	
}
