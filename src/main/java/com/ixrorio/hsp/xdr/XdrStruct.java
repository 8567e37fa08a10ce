/*
 * Implemented by headers, messages and nested records that Xdr encodes and decodes.
 */
package com.ixrorio.hsp.xdr;

/**
 * A value coded field by field, in a fixed order, by one method for writing and reading.
 */
public interface XdrStruct {
	void code(Xdr xdr);
}
