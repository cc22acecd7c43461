package com.torvalix.universalgenerator.Forum.post

import java.util.Date

/** A post of the forum's "threads" collection. The defaults give the empty constructor documents are read into. */
data class ForumPost(val userName: String? = null, val date: Date? = null, val category: String? = null,
                     val title: String? = null, val summary: String? = null, val votes: Long = 0)
