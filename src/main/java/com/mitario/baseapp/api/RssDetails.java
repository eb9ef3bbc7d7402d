package com.mitario.baseapp.api;

/**
 * One entry of the feed-layout list (Gson-mapped): a game's rssId and the RssStructure that tells
 * LottoXML how that feed is laid out.
 */
public class RssDetails {

    private String id;
    private RssStructure structure;

    public String getId() {
        return id;
    }

    public RssStructure getStructure() {
        return structure;
    }
}
