// Stand-in for the update-plugin library (org.lzh.framework.updatepluginlib): the app-wide update check settings.
package org.lzh.framework.updatepluginlib;

import org.lzh.framework.updatepluginlib.model.UpdateParser;
import org.lzh.framework.updatepluginlib.strategy.UpdateStrategy;

/**
 * One process-wide instance holds the update URL, parser and strategy; setters chain, and each
 * value starts null.
 */
public class UpdateConfig {
    private static final UpdateConfig config = new UpdateConfig();
    private String url;
    private UpdateParser parser;
    private UpdateStrategy strategy;

    public static UpdateConfig getConfig() { return config; }
    public UpdateConfig url(String url) { this.url = url; return this; }
    public UpdateConfig jsonParser(UpdateParser parser) { this.parser = parser; return this; }
    public UpdateConfig strategy(UpdateStrategy strategy) { this.strategy = strategy; return this; }
    public String getUrl() { return url; }
    public UpdateParser getJsonParser() { return parser; }
    public UpdateStrategy getStrategy() { return strategy; }
}
