/*
 * Subclasses call super.code first so the header is coded ahead of their own fields.
 */
package com.ixrorio.hsp.xdr;

/**
 * A mashup message: the header, then the fields of the subclass.
 */
public abstract class XdrMessage implements XdrStruct {
	public Header header = new Header();

	@Override
	public void code(Xdr xdr) {
		header.code(xdr);
	}
}
