/*
 * Declares how a whitelist's entries are saved to and reloaded from a store identified by a path.
 */
package com.ralritor.loc.glossaries;

import java.io.IOException;
import java.util.List;

/**
 * WhitelistSerialiser
 */
public interface WhitelistSerialiser {

    public String getPath();
    public void archive(List inList) throws IOException;
    public List unarchive() throws IOException;

}
