package com.ralritor.cocoa.loc.appleglot;

/**
 * Definitions used in Working with AppleGlot.
 */
public interface AppleGlotDefinitions {
	/**
	 * Folder names AppleGlot expects inside an environment. Path building and the _WorkGlossary
	 * check rely on these exact spellings.
	 */
	String kNewLocFolderName = "_NewLoc"; // AppleGlot constant
	String kOldLocFolderName = "_OldLoc"; // AppleGlot constant
	String kNewBaseFolderName = "_NewBase"; // AppleGlot constant
	String kOldBaseFolderName = "_OldBase"; // AppleGlot constant
	String kWorkGlossaryFolderName = "_WorkGlossary"; // AppleGlot constant
	String kApplicationDictionaryFolderName = "_ApplicationDictionaries"; // AppleGlot constant
	String kLanguageGlossariesFolderName = "_LanguageGlossaries"; // AppleGlot constant
	String kProjectsFolderName = "_Projects"; // AppleGlot constant
	String kRulesFolderName = "_Rules"; // AppleGlot constant
	String kTranslatorsFolderName = "_Translators"; // AppleGlot constant
	String kLogsFolderName = "_Logs";  // AppleGlot constant
}
