/*
 * Base for social plugins, adding share, request, invite, leaderboard and achievement hooks to
 * PlugBase; each default does nothing and never calls the given callable.
 */
package com.pritatix.sdk.plug.base;

import android.app.Activity;

import com.pritatix.sdk.callback.Callable;

/**
 * 社交类插件（分享、邀请、排行榜、成就）
 */
public abstract class SocialPlug extends PlugBase {

    public void share(String params, Callable<String> callable) {
    }

    public void request(String params, Callable<String> callable) {
    }

    public void invite(String params, Callable<String> callable) {
    }

    public void submitScore(String leaderboardId, long score) {
    }

    public void showLeaderboards(Activity activity) {
    }

    public void unlockAchievement(String achievementId, int type) {
    }

    public void showAchievements(Activity activity) {
    }
}
