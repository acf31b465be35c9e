/*
 * String keys shared between publishers and subscribers. They cover dictionary merge, clean, AG
 * conversion and apply completions, automatic translation start and finish, a new document, and
 * the error vault, plus one thread name. Several values differ from the constant names, so
 * matching must use the values.
 */
package com.ralritor.lfe.application;

// ** XedPublications ***********************************************************

public interface XedPublications
{
	// publisher keys
	
	public static final String kDictionaryMergeFinished				= "kDictMergeFinished";
	
	public static final String kDictionaryCleanFinished				= "kDictCleanFinished";
	
	public static final String kDictionaryAGConversionFinished		= "kDictAGConversionFinished";
	
	public static final String kDictionaryApplyDictionaryFinished	= "kDictApplyDictionaryFinished";
	
	public static final String kAutomaticTranslationFinished		= "kTMFinished";
	
	public static final String kAutomaticTranslationStarted			= "kTMStarted";
	
	public static final String kNewDocumentKey						= "kNewDocument";
	
	public static final String kErrorVaultKey						= "kErrorVault";
	
	// **** Threads ************************************************************
	
	public static final String kXSLThread = "kXSLThread";
}
