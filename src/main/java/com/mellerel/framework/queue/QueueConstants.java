/*
 * Holds the queue panel's texts in two parallel arrays, matched by position: the key at index i in
 * LANGUAGE_CODE selects the six strings at index i in LANGUAGE_CONTENT.
 */
package com.mellerel.framework.queue;

/**
 * The queue panel's texts. LANGUAGE_CODE holds the keys (language_country, or the language
 * alone); LANGUAGE_CONTENT holds one array per key, at the same index: the title, the label after
 * the rank, then four tips. The first entry is the default.
 */
public class QueueConstants {

    /**
     * Adding a language means adding its key here and its array in LANGUAGE_CONTENT at the same
     * index; otherwise every later language reads the wrong texts.
     */
    public static final String[] LANGUAGE_CODE = { "zh_cn", "zh_tw", "en" };

    /**
     * Every row must keep six entries in the same order. The English label carries its own leading
     * space and the Chinese labels none, so keep that when editing, since the label directly
     * follows the rank.
     */
    public static final String[][] LANGUAGE_CONTENT = {
            { "排队等候", "人排在您前面",
              "服务器繁忙，请耐心等待", "轮到您时会自动进入游戏",
              "请不要关闭游戏，以免重新排队", "稍后再来，排队的人可能会少一些" },
            { "排隊等候", "人排在您前面",
              "伺服器繁忙，請耐心等待", "輪到您時會自動進入遊戲",
              "請不要關閉遊戲，以免重新排隊", "稍後再來，排隊的人可能會少一些" },
            { "Waiting in line", " players ahead of you",
              "The server is busy, please wait a moment", "You will enter the game when your turn comes",
              "Keep the game open to hold your place", "Fewer players may be waiting later" } };
}
