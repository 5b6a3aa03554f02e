/*
 * Stand-in for the SimpleStorage library (com.sromku.simple.storage), which no registry serves:
 * the order in which Storage.getFiles lists a folder.
 */
package com.sromku.simple.storage.helpers;

public enum OrderType {
    NAME
}
