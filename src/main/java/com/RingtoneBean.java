/*
 * Mutable row data for the ringtone adapters; uri stays a string until a tap parses it.
 */
package com;

/**
 * One ringtone from RingtoneManager: its title, media id and content uri as a string.
 */
public class RingtoneBean {
    public String title;
    public String id;
    public String uri;

    public RingtoneBean(String title, String id, String uri) {
        this.title = title;
        this.id = id;
        this.uri = uri;
    }
}
