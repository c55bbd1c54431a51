package com.prinovia.feedback;

/**
 * Result of a visit's feedback. Only held by App; no value of it is read.
 */
public class FeedBackDataObject {
}
