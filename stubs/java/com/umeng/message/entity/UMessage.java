/*
 * Stand-in of the Umeng push SDK for this project: a pushed message.
 */
package com.umeng.message.entity;

/**
 * Only the custom text is carried; the SDK's message also has title, text and extra fields.
 */
public class UMessage {
    public String custom;
}
