package com.lorrolin.socialnetwork.adapter;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the feed list: the default add, remove and change animations.
 */
public class FeedItemAnimator extends DefaultItemAnimator {
}
