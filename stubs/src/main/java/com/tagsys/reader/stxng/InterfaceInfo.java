/* STAND-IN: TagSys STXNG reader SDK (see Device). How to reach a reader. */
package com.tagsys.reader.stxng;

public abstract class InterfaceInfo {
}
