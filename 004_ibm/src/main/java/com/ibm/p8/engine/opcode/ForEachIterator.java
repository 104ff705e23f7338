package com.ibm.p8.engine.opcode;

public class ForEachIterator {
}
