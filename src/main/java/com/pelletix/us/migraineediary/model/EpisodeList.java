/*
 * Serializable holder for a list of episodes. It keeps the caller's list itself, so changes made
 * through getEpisodes or through the original reference show up in both.
 */
package com.pelletix.us.migraineediary.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <code>EpisodeList</code> holds a serializable list of episodes.
 */
public class EpisodeList implements Serializable
{
    private final ArrayList<Episode> episodes;

    public EpisodeList(final ArrayList<Episode> episodes)
    {
        this.episodes = episodes;
    }

    public ArrayList<Episode> getEpisodes()
    {
        return episodes;
    }
}
