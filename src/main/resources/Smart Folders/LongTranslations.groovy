// A scripted smart folder (read when UseScriptedSmartFolders is set): translations more than
// half as long again as their original.
class LongTranslations {
    String getName() { "Long Translations" }

    boolean shouldAcceptTransUnit(transUnit, String source, String target) {
        target.length() > source.length() * 1.5
    }
}
