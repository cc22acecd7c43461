/*
 * Zero-arity Kotlin Lambda singleton, read by ForumActivity's post-add success callback.
 */
package com.torvalix.universalgenerator.Forum;

import kotlin.jvm.internal.Lambda;

final class UnusedLambda extends Lambda {

    public static final UnusedLambda INSTANCE = new UnusedLambda();

    UnusedLambda() {
        super(0);
    }
}
