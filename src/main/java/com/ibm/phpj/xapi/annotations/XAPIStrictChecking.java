package com.ibm.phpj.xapi.annotations;

/**
 * Chosen per method through XAPIArguments.StrictChecking, which defaults to ALL.
 */
public enum XAPIStrictChecking {
    /** Performs all standard checking */
    ALL,
    /** Do not do any checking: please use with caution. */
    NONE,
    /**
     * Perform type hint checking and pass by semantics of parameters. Do not do name matching.
     */
    Parameters_Only,
    /**
     * Do not perform pass-by semantics of parameters. Do not do name checking.
     */
    Hints_Only,

}
