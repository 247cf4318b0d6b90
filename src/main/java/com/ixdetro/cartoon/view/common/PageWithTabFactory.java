/*
 * Combines the page-building and tab-building contracts in one abstract base type.
 */
package com.ixdetro.cartoon.view.common;

public abstract class PageWithTabFactory implements PageFactory, TabFactory {
	
}
