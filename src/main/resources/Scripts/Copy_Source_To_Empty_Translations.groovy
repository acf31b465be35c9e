// Copies the source text into every translation that is still empty.
globals.xliff.items.each { tu ->
    if ("" == tu.targetText) {
        tu.target[0].text = tu.sourceText
    }
}
