package com.ibm.phpj.streams;

/**
 * Order matters: filter results are passed as ordinals, so PSFS_PASS_ON is 2.
 */
public enum StreamFilterStatus {
	   PSFS_ERR_FATAL,	/* The filter experienced a fatal error */
	   PSFS_FEED_ME,	/* Filter needs more data; come back later to get more */
	   PSFS_PASS_ON	/* normal result: push data from the middle of the brigade to next filter */
}
