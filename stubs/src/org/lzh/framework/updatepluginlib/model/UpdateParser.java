// Stand-in for the update-plugin library (org.lzh.framework.updatepluginlib): turns the check response into an Update.
package org.lzh.framework.updatepluginlib.model;

public abstract class UpdateParser {
    public abstract Update parse(String response) throws Exception;
}
