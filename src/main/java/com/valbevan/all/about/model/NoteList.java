package com.valbevan.all.about.model;

/**
 * One note: the same fields as a comment, comment holding the note's text.
 */
public class NoteList extends CommentList {
}
