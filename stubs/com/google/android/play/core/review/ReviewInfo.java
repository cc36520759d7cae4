// Stand-in for Play Review's ReviewInfo: a granted review request.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
