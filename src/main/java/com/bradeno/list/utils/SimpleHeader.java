/*
 * Header row placed among SimpleItem rows, holding only its display text.
 */
package com.bradeno.list.utils;

/**
 * Text header data object
 *
 */
public class SimpleHeader extends SimpleItem{

	public String headerText;
	
	public SimpleHeader(String alphaHeader) {
		this.headerText = alphaHeader;
	}
}
