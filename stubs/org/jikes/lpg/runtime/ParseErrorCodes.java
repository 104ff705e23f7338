package org.jikes.lpg.runtime;

/**
 * Stand-in written for this project for the LPG parser runtime's table of error codes, which
 * cannot be had. CharStream implements it; none of its codes is used by the project, so it holds
 * none.
 */
public interface ParseErrorCodes {
}
