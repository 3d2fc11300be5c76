/*
 * Stand-in for Google Play's in-app review: the prefetched ticket for one review flow.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
