package com.prirerix.pudding.compose.event;

/**
 * Posted by the format panel when the user is done; the page closes the panel and saves.
 */
public class FormatCompleteEvent {
}
