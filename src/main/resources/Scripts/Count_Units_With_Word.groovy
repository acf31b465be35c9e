// Asks for a word and tells in how many units' source text it is found.
def word = "Which word should be counted?".askUser("")
if (null != word) {
    def found = globals.xliff.items.findAll { tu -> tu.sourceText.contains(word) }
    ("\"" + word + "\" is in " + found.size() + " of the " + globals.xliff.items.size() + " units of " + globals.document.filename + ".").tellUser()
}
